/*
 * Binds the run-parameter form to the RunParameters of a KarstModConfig in both directions: text
 * field listeners write parsed values into the model, and model property listeners write values
 * back into the fields. create loads the FXML and returns its controller. initialize sets the
 * input formatters and HTML labels. setConfig must then be called before the user edits anything,
 * because every listener reads fRunParameters. Edits of the warmup, calibration or validation
 * fields, and changes of the input data, rerun the model's validation and map its errors onto
 * those three fields.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Message;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatHelper;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.IntegerFormatter;
import fr.quanonor.karstmod.viewfx.utils.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;

public class RunParametersPaneController {

    @FXML
    private AnchorPane rootPane;
    @FXML
    private TextField warmupField;
    @FXML
    private TextField calibrationField;
    @FXML
    private TextField validationField;
    @FXML
    private TextField nObjField;
    @FXML
    private TextField tMaxField;
    @FXML
    private TextField wObjMinField;
    @FXML
    private TextField outputDirField;
    @FXML
    private Label calibParamsNumberLabel;
    @FXML
    private Pane nObjLabelPanel;
    @FXML
    private Pane wObjMinLabelPanel;
    @FXML
    private Pane wObjLabelPane;

    private RunParameters fRunParameters;

    /**
     * Loads RunParametersPane.fxml, resolved relative to the package of ModelParamsPaneController,
     * and returns the controller FXMLLoader created for it; the loaded pane is reached later
     * through getRootPane.
     */
    public static RunParametersPaneController create() throws IOException {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(ModelParamsPaneController.class.getResource("RunParametersPane.fxml"));
        loader.load();
        return loader.getController();
    }

    @FXML
    private void initialize() {
        nObjLabelPanel.getChildren().add(new HtmlTextBox("<html>n<sub>obj</sub>:</html>"));
        wObjMinLabelPanel.getChildren().add(new HtmlTextBox("<html>WOBJ<sub>min</sub>:</html>"));

        // Bounds given to the formatters: warmup from 0, nObj and tMax from 1, each up to
        // Integer.MAX_VALUE; WOBJmin at most 1, with no practical lower bound.
        warmupField.setTextFormatter(new IntegerFormatter(0, Integer.MAX_VALUE));
        nObjField.setTextFormatter(new IntegerFormatter(1, Integer.MAX_VALUE));
        tMaxField.setTextFormatter(new IntegerFormatter(1, Integer.MAX_VALUE));
        wObjMinField.setTextFormatter(new DecimalFormatter(-Double.MAX_VALUE, 1d));

        calibParamsNumberLabel.setTextFill(StylesV2.COLOR_PARAMETER_TO_CALIBRATE);
        calibParamsNumberLabel.getStyleClass().add("bold");
    }

    /**
     * Each field is first filled from the model, then listeners are attached in both directions,
     * so later model changes, for example from loading a configuration, reach the form.
     */
    public void setConfig(KarstModConfig pConfig) {
        fRunParameters = pConfig.getRunParameters();
        // A change of input data revalidates, since the stage maximum shown in the hint depends on
        // the data size.
        fRunParameters.getInputData().addListener((observable, oldValue, newValue) -> valuesChanged());
        valuesChanged();

        warmupField.setText(String.valueOf(fRunParameters.getWarmupBeginning()));
        listenFieldChange(warmupField, () -> {
            // An empty field stores 0; a non-numeric text makes Integer.valueOf throw, and
            // listenFieldChange turns that into an error on the field.
            fRunParameters.setWarmupBeginning(warmupField.getText().isEmpty() ? 0 : Integer.valueOf(warmupField.getText()));
        });
        fRunParameters.warmupBeginningProperty().addListener((observableValue, oldValue, newValue) -> {
            // Skips the rewrite when the model becomes 0 while the field is empty, so clearing the
            // field (which stores 0) does not put a 0 back while the user is typing.
            if (newValue != 0 || !"".equals(warmupField.getText())) {
                warmupField.setText(String.valueOf(newValue));
            }
        });

        calibrationField.setText(fRunParameters.calibrationStagesProperty().get());
        validationField.setText(fRunParameters.validationStagesProperty().get());
        listenFieldChange(calibrationField, () -> {
            fRunParameters.calibrationStagesProperty().set(calibrationField.getText());
        });
        listenFieldChange(validationField, () -> {
            fRunParameters.validationStagesProperty().set(validationField.getText());
        });
        fRunParameters.calibrationStagesProperty().addListener((observableValue, oldValue, newValue) -> calibrationField.setText(fRunParameters.calibrationStagesProperty().get()));
        fRunParameters.validationStagesProperty().addListener((observableValue, oldValue, newValue) -> validationField.setText(fRunParameters.validationStagesProperty().get()));
        calibrationField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                // Le calage n'est recalculé que lors de la perte du focus.
                fRunParameters.fitStages();
            }
        });
        validationField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                fRunParameters.fitStages();
            }
        });

        // Création du label dynamique "WOBJ = f(...)"
        fRunParameters.getWobjFunction().addListener(observable -> {
            // The label is rebuilt on every change of the function, so the previous text box is
            // removed first; the 4-pixel shift matches the box created initially below.
            wObjLabelPane.getChildren().clear();
            HtmlTextBox tb1 = new HtmlTextBox(fRunParameters.getWobjFunction().toString());
            tb1.setTranslateY(4);
            wObjLabelPane.getChildren().add(tb1);
        });
        HtmlTextBox tb = new HtmlTextBox(fRunParameters.getWobjFunction().toString());
        wObjLabelPane.getChildren().add(tb);
        tb.setTranslateY(4);

        wObjMinField.textProperty().addListener((observable, oldValue, newValue) -> {
            // The model is updated even for an empty text; only the field's error state depends on
            // emptiness.
            fRunParameters.setWobjMin(DecimalFormatHelper.parseExact(newValue));
            if (newValue != null && !newValue.isEmpty()) {
                ValidationUtils.clearError(wObjMinField);
            } else {
                ValidationUtils.addError(wObjMinField, "WOBJmin must be set");
            }
        });
        // nObj and tMax go to the model on every keystroke through parseIntNull, without the
        // exception handling of listenFieldChange.
        nObjField.textProperty().addListener((observable, oldValue, newValue) -> fRunParameters.setSimulationNumber(ValidationUtils.parseIntNull(newValue)));
        tMaxField.textProperty().addListener((observable, oldValue, newValue) -> fRunParameters.setMaxTime(ValidationUtils.parseIntNull(newValue)));
        outputDirField.textProperty().addListener((observable, oldValue, newValue) -> fRunParameters.setOutputDirectory(newValue));
        fRunParameters.wobjMinProperty().addListener((observableValue, oldValue, newValue) -> {
            // Rewrites the field only when its parsed value differs, so the echo of the field's
            // own edit does not reformat the user's text; a typed 0.50 parses to 0.5, equals the
            // model, and stays as typed.
            if (DecimalFormatHelper.parseExact(wObjMinField.getText()) != newValue.doubleValue()) {
                wObjMinField.setText(String.valueOf(newValue));
            }
        });
        fRunParameters.nObjProperty().addListener((observableValue, oldValue, newValue) -> nObjField.setText(String.valueOf(newValue)));
        fRunParameters.maxTimeProperty().addListener((observableValue, oldValue, newValue) -> tMaxField.setText(String.valueOf(newValue)));
        fRunParameters.outputDirectoryProperty().addListener((observableValue, oldValue, newValue) -> outputDirField.setText(String.valueOf(newValue)));
        // The count label tracks the size of the model's calibrated-parameter collection.
        pConfig.getModel().getCalibrateParameters().addListener((observableValue, oldValue, newValue) ->
                calibParamsNumberLabel.setText(String.valueOf(pConfig.getModel().getCalibrateParameters().size())));
        calibParamsNumberLabel.setText(String.valueOf(pConfig.getModel().getCalibrateParameters().size()));

        // Fields are filled last, after their listeners exist, so these setText calls also pass
        // the values back through the listeners into the model.
        wObjMinField.setText(String.valueOf(fRunParameters.getWobjMin()));
        nObjField.setText(String.valueOf(fRunParameters.getNObj()));
        tMaxField.setText(String.valueOf(fRunParameters.getMaxTime()));
        outputDirField.setText(String.valueOf(fRunParameters.getOutputDirectory()));

        // Validation différée après l'initialisation des champs.
        Platform.runLater(() -> {
            // Running later on the FX thread lets setConfig and already queued events finish
            // before errors and tooltips are set.
            validate();
        });
    }

    /**
     * Input-data change hook; it only revalidates.
     */
    private void valuesChanged() {
        validate();
    }

    @FXML
    private void browseOutputDir() {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Choose output dir");
        File dir;
        // A non-blank field wins; otherwise the last chosen directory from user preferences is
        // used, defaulting to the working directory.
        if (outputDirField.getText() != null && outputDirField.getText().trim().length() > 0) {
            dir = new File(outputDirField.getText());
        } else {
            dir = new File(Preferences.userRoot().node(this.getClass().getName()).get("LAST_OUTPUT_DIR", "."));
        }
        // A stored path that no longer exists or is not a directory is ignored, leaving the
        // chooser at its default location.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            directoryChooser.setInitialDirectory(dir);
        }
        File selectedDirectory = directoryChooser.showDialog(outputDirField.getScene().getWindow());
        if (selectedDirectory != null) {
            outputDirField.setText(selectedDirectory.getAbsolutePath());
            // Remembered per class name so the next chooser with an empty field starts here.
            Preferences.userRoot().node(this.getClass().getName()).put("LAST_OUTPUT_DIR", selectedDirectory.getAbsolutePath());
        }
    }

    @FXML
    private void chooseWobj() {
        // The dialog edits the same function object the label listener observes, so changes made
        // there refresh the WOBJ label.
        WobjDialog.getInstance().showDialog(fRunParameters.getModel(), fRunParameters.getWobjFunction());
    }

    /**
     * Each text change clears the field's error, runs the setter, shows any exception message as
     * the field's error, then revalidates the whole pane.
     */
    private void listenFieldChange(TextField pTextField, SetFunction pRunnable) {
        pTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            ValidationUtils.clearError(pTextField);
            try {
                pRunnable.run();
            } catch (Exception ex) {
                ValidationUtils.addError(pTextField, ex.getMessage());
            }
            validate();
        });
    }

    /**
     * Clears the three stage-related fields, then adds one error per model error message;
     * calibration and validation errors also get the expected format, which with 100 loaded rows
     * ends with "Max = 99".
     */
    private void validate() {
        ValidationUtils.clearError(warmupField);
        ValidationUtils.clearError(calibrationField);
        ValidationUtils.clearError(validationField);
        String formatString = "Format : beginning-end;beginning-end";
        if (fRunParameters.getInputData().isLoaded()) {
            formatString = formatString + String.format("\nMax = %d", fRunParameters.getInputData().size() - 1);
        }
        MessageList msgList = fRunParameters.validate();
        if (msgList.has(MessageType.ERROR)) {
            for (Message msg : msgList.getMessages(MessageType.ERROR)) {
                if ("run-parameters.warmup-beginning".equals(msg.getFieldName())) {
                    ValidationUtils.addError(warmupField, msg.getMessage());
                } else if ("run-parameters.calibration-stages".equals(msg.getFieldName())) {
                    ValidationUtils.addError(calibrationField, msg.getMessage());
                    ValidationUtils.addError(calibrationField, formatString);
                } else {
                    ValidationUtils.addError(validationField, msg.getMessage());
                    ValidationUtils.addError(validationField, formatString);
                }
            }
        } else {
            // Without errors the format hint remains available as a plain tooltip.
            ValidationUtils.setTooltipText(calibrationField, formatString);
            ValidationUtils.setTooltipText(validationField, formatString);
        }
    }

    public AnchorPane getRootPane() {
        return rootPane;
    }

}
