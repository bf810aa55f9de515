/*
 * Drives the interpolation form for one input data set. Each setInputData call clears the previous
 * rows, resets the order and output path fields, and adds one grid row per interpolator. Each row
 * has a check box bound to the interpolator's active state, plus either a zero-fill or interpolate
 * radio pair or a maximum gap size field. interpolate asks for confirmation when the data reports
 * missing values, applies the order to every interpolator, runs the interpolation, reports the
 * messages, optionally saves to the chosen path, records OK and hides the window; cancel records
 * CANCEL. The owning dialog reads getButtonType after the window closes, and null means neither
 * button ended it.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.Interpolator;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.IntegerFormatter;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.File;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class InterpolationDialogPaneController {
    @FXML private VBox              rootBox;
    @FXML private CheckBox          cbSaveAs;
    @FXML private TextField         filepathField;
    @FXML private CheckBox          cbUseNewFile;
    @FXML private TextField         orderField;
    @FXML private Button            browseButton;
    @FXML private Pane              dataPane;
    @FXML private Button            interpolateButton;
    private ButtonType              fButtonType;
    private GridPane                fGridPane;
    private InputData               fInputData;
    
    @FXML
    private void initialize() {
        // The formatter gets bounds 1 and 2, matching the "1 or 2" tooltip set on the same field.
        orderField.setTextFormatter(new IntegerFormatter(1, 2));
    }

    public void setInputData(InputData pInputData) {
        // The dialog is reused, so old rows and the last button pressed are cleared first.
        dataPane.getChildren().clear();
        fButtonType = null;
        
        fInputData = pInputData;
        fGridPane = new GridPane();
        fGridPane.setHgap(20);
        dataPane.getChildren().add(fGridPane);

        // Init parameters
        Tooltip.install(orderField, new Tooltip("1 or 2"));
        // The order is reset to 2 on every call, so a value from an earlier use is not kept.
        orderField.setText("2");

        // Init fields
        File file = new File(pInputData.getFilepath());
        // The default output goes next to the input with a prefix, so /data/a.csv gives
        // /data/interpolated_a.csv.
        filepathField.setText(file.getParentFile() + File.separator + "interpolated_" + file.getName());
        // Moving the caret to the end keeps the file name visible in a narrow field.
        filepathField.positionCaret(filepathField.getText().length());
        cbSaveAs.selectedProperty().addListener((observable, oldValue, newValue) -> {
            filepathField.setDisable(!newValue);
            cbUseNewFile.setDisable(!newValue);
            browseButton.setDisable(!newValue);
        });
        // Toggling on and then off makes the listener fire even when the box was already clear, so
        // the path field, the use-new-file box and the browse button start disabled.
        cbSaveAs.setSelected(true);
        cbSaveAs.setSelected(false);
        
        int rowIndex = 0;
        for (Interpolator interpolator : fInputData.getInterpolators()) {
            createInterpolatorPane(interpolator, rowIndex++);
        }
    }
    
    private void selectionUpdated() {
    }
    
    private void createInterpolatorPane(Interpolator pInterpolator, int pRowIndex) {
        CheckBox cb = new CheckBox();
        cb.setGraphic(new HtmlTextBox(pInterpolator.getHtmlLabel()));
        ImageView infoImg = new ImageView(new Image(this.getClass().getResourceAsStream("resources/info.png")));
        MyTooltip tooltip = new MyTooltip(null, 0, 60000, 200);
        tooltip.setGraphic(new HtmlTextBox(pInterpolator.detail()));
        tooltip.setStyle("-fx-background-color: linear-gradient(#FFA, #FFD);"+
                "-fx-text-fill: #000;");
        tooltip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        Tooltip.install(infoImg, tooltip);
        // Column 0 holds the check box and the info icon; column 1 holds that interpolator's
        // settings.
        HBox leftBox = new HBox(cb, infoImg);
        leftBox.setSpacing(10.0);
        fGridPane.add(leftBox, 0, pRowIndex);
        
        HBox rightBox = new HBox(10);
        rightBox.alignmentProperty().set(Pos.CENTER_LEFT);
        fGridPane.add(rightBox, 1, pRowIndex);
        
        // Rows whose label matches the pluie.varName or evapotranspiration.varName message get the
        // fill-or-interpolate choice. Their maximum interpolable gap is set to the longest gap, so
        // no gap exceeds it.
        if (Messages.getHtmlString("pluie.varName").equals(pInterpolator.getHtmlLabel()) ||
                Messages.getHtmlString("evapotranspiration.varName").equals(pInterpolator.getHtmlLabel())) {
            cb.getGraphic().setDisable(false);
            pInterpolator.setMaxInterpolableGapSize(pInterpolator.getMaxGapLength());
            RadioButton radio1 = new RadioButton("Fill gaps with zero-value");
            radio1.setSelected(true);
        
            RadioButton radio2 = new RadioButton(
                    String.format("Interpolate (max gap size = %d)", 
                            pInterpolator.getMaxGapLength()));
            ToggleGroup gr = new ToggleGroup();
            radio1.setToggleGroup(gr);
            radio2.setToggleGroup(gr);
            
            rightBox.getChildren().addAll(radio1, radio2);
            // The zero-fill flag follows the first radio, so choosing the second sets it false;
            // being bound, it cannot be set elsewhere while this row exists.
            pInterpolator.fillGapsWith0Property().bind(radio1.selectedProperty());
        }
        else {
            Label labelMaxInterpolableGapSize = new Label(Messages.getString("InterpolatorBox.maxInterpolableGapSize") + ": ");
            labelMaxInterpolableGapSize.setPrefHeight(27);
            // The field starts at the longest gap length; its formatter is given a lower bound of
            // 1.
            TextField interpolableGapSizeField = new TextField(String.valueOf(pInterpolator.getMaxGapLength()));
            interpolableGapSizeField.setMaxWidth(40);
            interpolableGapSizeField.setTextFormatter(new IntegerFormatter(1, Integer.MAX_VALUE));
            rightBox.getChildren().addAll(labelMaxInterpolableGapSize, interpolableGapSizeField);

            // Each edit is pushed to the interpolator at once; empty text maps to 0, so clearing
            // the field sets a gap size of 0.
            interpolableGapSizeField.textProperty().addListener((observable, oldValue, newValue) -> 
                pInterpolator.setMaxInterpolableGapSize(Integer.valueOf((newValue != null && newValue.length() != 0) ? newValue : "0")));
        }
        
        // Unticking a row deactivates its interpolator and disables its settings; every row starts
        // ticked.
        pInterpolator.activeProperty().bind(cb.selectedProperty());
        cb.selectedProperty().addListener((observable, oldValue, newValue) -> {
            rightBox.setDisable(!newValue);
            selectionUpdated();
        });
        cb.setSelected(true);
    }
    
    @FXML
    private void browse() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Choose output data file");
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        File dir;
        // The initial directory comes from the path field when it holds text, otherwise from the
        // LAST_DIR preference, which defaults to ".".
        if (filepathField.getText() != null && filepathField.getText().trim().length() > 0) {
            File f = new File(filepathField.getText());
            dir = f.getParentFile();
            fileChooser.setInitialFileName(f.getName());
        }
        else {
            dir = new File(Preferences.userRoot().node(getClass().getName()).get("LAST_DIR", "."));
        }
        // The chooser is only pointed at a directory that actually exists.
        if (dir != null && dir.exists() && dir.isDirectory()) fileChooser.setInitialDirectory(dir);
        File selectedFile = fileChooser.showSaveDialog(filepathField.getScene().getWindow());
        if (selectedFile != null) {
            // Save last selected file parent
            Preferences.userRoot().node(getClass().getName()).put("LAST_DIR", selectedFile.getParent());
            filepathField.setText(selectedFile.getAbsolutePath());
            filepathField.positionCaret(selectedFile.getAbsolutePath().length());
        }
    }

    @FXML
    private void interpolate() {
        // Stays null when no confirmation is needed, which the check below treats as consent.
        Optional<ButtonType> resConfirm = null;
            
        String infoMsg = fInputData.interpolateInfoMessage();
        // A non-empty info message means missing values would drop rows, so the user must answer
        // YES to go on.
        if (infoMsg.length() > 0) {
            infoMsg += "Rows with missing values will not be used.\n\n Do you wan't to proceed anyway?";
            resConfirm = new ModalResizableAlert(Alert.AlertType.CONFIRMATION, infoMsg, ButtonType.YES, ButtonType.NO).showAndWait();
        }
        if (resConfirm == null || resConfirm.get() == ButtonType.YES) {
            MessageList msgLst = new MessageList();
            for (Interpolator interpolator : fInputData.getInterpolators())
                interpolator.setOrder(Integer.parseInt(orderField.getText()));
            msgLst.addAll(fInputData.interpolate());
            // Any ERROR keeps the dialog open behind an error alert so settings can be changed and
            // retried; info and warning messages are shown but do not block.
            if (msgLst.getMessages(MessageType.ERROR).isEmpty()) {
                if (!msgLst.getMessages(MessageType.INFO).isEmpty() || !msgLst.getMessages(MessageType.WARNING).isEmpty()) {
                    new ModalResizableAlert(Alert.AlertType.INFORMATION, msgLst.toString(), ButtonType.OK).showAndWait();
                }
                
                if (cbSaveAs.isSelected()) {
                    fInputData.saveAs(filepathField.getText());
                    // The input data's path switches to the saved file only when both check boxes
                    // are ticked.
                    if (cbUseNewFile.isSelected()) fInputData.setFilepath(filepathField.getText());
                }
                // OK is set before hiding, because showDialog reads it as soon as the window
                // closes.
                fButtonType = ButtonType.OK;
                cbSaveAs.getScene().getWindow().hide();
            }
            else {
                new ModalResizableAlert(Alert.AlertType.ERROR, msgLst.toString(), ButtonType.OK).showAndWait();
            }
        }
    }
    
    @FXML
    private void cancel() {
        fButtonType = ButtonType.CANCEL;
        cbSaveAs.getScene().getWindow().hide();
    }
    
    /**
     * Null until interpolate succeeds or cancel is pressed, and cleared again on each
     * setInputData.
     */
    public ButtonType getButtonType() {
        return fButtonType;
    }
    
}
