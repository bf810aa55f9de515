/*
 * Controller for the FXML pane that picks the input data file and its IO shift and keeps both in
 * sync with an InputData model. create loads the FXML, lets initialize set up the unit label and
 * spinner, then wires the model in setInputData. Typing a path reloads the model and shows any
 * error as an icon with a tooltip. Browsing loads the file into a separate InputData and copies it
 * in only on success.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

public class DataPaneController {

  @FXML
  private TextField filepathField;
  @FXML
  private ImageView errorImg;
  @FXML
  private Button browseButton;
  @FXML
  private Label ioShiftLabel;
  @FXML
  private Spinner<Integer> ioShiftSpinner;
  @FXML
  private Label timeStepUnitLabel;
  @FXML
  private Label timeStepUnit;
  @FXML
  private Pane rootPane;
  private InputData fInputData;

  public static DataPaneController create(InputData pInputData) throws IOException {
    FXMLLoader loader = new FXMLLoader();
    // The FXML is looked up beside ModelParamsPaneController, which sits in this same package.
    loader.setLocation(ModelParamsPaneController.class.getResource("DataPane.fxml"));
    loader.load();
    DataPaneController view = loader.getController();
    view.setInputData(pInputData);

    return view;
  }

  @FXML
  private void initialize() {
    errorImg.managedProperty().bind(errorImg.visibleProperty());
    errorImg.setVisible(false);

    // The time-step unit label shows the TIME entry of the current unit base and is refreshed
    // whenever that base is replaced.
    Unit.getInstance().baseProperty().addListener((ChangeListener<? super BaseUnit>)(observable, oldValue, newValue) -> timeStepUnit.setText(Unit.getInstance().getBase().get(Dimension.TIME)));
    timeStepUnit.setText(Unit.getInstance().getBase().get(Dimension.TIME));

    // The IO shift spinner allows whole numbers from 0 to 99 and starts at 0 until setInputData
    // loads the model's value.
    SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 99, 0);
    ioShiftSpinner.setValueFactory(valueFactory);
  }

  private void setInputData(InputData pInputData) {
    fInputData = pInputData;

    fInputData.filepathProperty().addListener((ChangeListener<? super String>)(observable, oldValue, newValue) -> {
      // Skipping equal paths stops a model change that came from typing from rewriting the field
      // and moving its caret.
      if (!newValue.equals(filepathField.getText())) {
        filepathField.setText(newValue);
      }
    });

    // The listener is registered before the model value is pushed in, so the spinner and the model
    // agree from the start.
    ioShiftSpinner.valueProperty().addListener((observable, oldValue, newValue) -> fInputData.setIOShift(newValue));
    ioShiftSpinner.getValueFactory().setValue(fInputData.getIOShift());

    MyTooltip errorTooltip = new MyTooltip(fInputData.getErrorMessage(), 0, 60000d, 200d);
    Tooltip.install(errorImg, errorTooltip);

    filepathField.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
      fInputData.setFilepath(newValue);
      boolean ok = fInputData.getErrorMessage() == null || fInputData.getErrorMessage().isEmpty();
      errorImg.setVisible(!ok);
      errorTooltip.setText(fInputData.getErrorMessage());
      // A valid file with interpolators opens the interpolation dialog; a false result shows the
      // error icon with an "Interpolation cancelled" tooltip.
      if (ok && !fInputData.getInterpolators().isEmpty()) {
        if (!interpolate(fInputData)) {
          errorImg.setVisible(true);
          errorTooltip.setText("Interpolation cancelled");
        }
      }
    });
    // Pushing the model path into the field runs the listener above once to validate it, whenever
    // the path differs from the field's current text.
    filepathField.setText(fInputData.getFilepath());
  }

  @FXML
  private void browse() {
    FileChooser fileChooser = new FileChooser();
    fileChooser.setTitle("Choose data file");
    fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All Files", "*.*"));

    File dir;
    // The chooser starts in the folder of the typed path, or else in the last data folder saved in
    // preferences ("." by default); that folder is used only if it exists.
    if (filepathField.getText() != null && filepathField.getText().trim().length() > 0) {
      dir = new File(filepathField.getText()).getParentFile();
    } else {
      dir = new File(KarstModPreferences.get(KarstModPreferences.Key.LAST_DATA_DIR, "."));
    }

    if (dir != null && dir.exists() && dir.isDirectory()) {
      fileChooser.setInitialDirectory(dir);
    }

    File selectedFile;

    // The chooser reopens after each file that fails to load, and browsing stops when the user
    // cancels or a file is accepted.
    while ((selectedFile = fileChooser.showOpenDialog(filepathField.getScene().getWindow())) != null) {
      KarstModPreferences.put(KarstModPreferences.Key.LAST_DATA_DIR, selectedFile.getParent());

      // Loading into a new InputData leaves the current model untouched when the file has errors
      // or interpolation is declined.
      InputData inputData = new InputData();
      inputData.setFilepath(selectedFile.getAbsolutePath());

      if (inputData.getErrorMessage() != null) {
        new ModalResizableAlert(Alert.AlertType.ERROR, inputData.getErrorMessage(), ButtonType.OK).showAndWait();
      } else {
        if (!inputData.needsInterpolation()) {
          fInputData.copy(inputData);
          filepathField.positionCaret(filepathField.getText().length() - 1);
          break;
        } else if (inputData.needsInterpolation()) {
          // A cancelled interpolation still ends browsing, without copying anything into the
          // model.
          if (interpolate(inputData)) {
            fInputData.copy(inputData);
            filepathField.positionCaret(filepathField.getText().length() - 1);
          }
          break;
        }
      }
    }
  }

  private boolean interpolate(InputData pInputData) {
    return InterpolateDialog.getInstance().showDialog(pInputData);
  }

  public InputData getInputData() {
    return fInputData;
  }

  public Pane getRootPane() {
    return rootPane;
  }
}
