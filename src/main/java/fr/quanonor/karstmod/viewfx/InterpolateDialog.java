/*
 * Provides one application-modal window that hosts the interpolation form. The lazy holder creates
 * the single instance on the first getInstance call; the constructor loads the FXML layout, keeps
 * its controller and applies the title, modality and stylesheet. showDialog hands the input data
 * to the controller, blocks until the window is hidden, and reports whether the controller
 * recorded OK.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.InputData;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class InterpolateDialog extends Stage {
    private InterpolationDialogPaneController fController;
    
    public static InterpolateDialog getInstance() {
        return InterpolateDialogHolder.INSTANCE;
    }
    /**
     * The holder class is initialised only when INSTANCE is first read, so the window is built on
     * first use.
     */
    private static class InterpolateDialogHolder {
        private static final InterpolateDialog INSTANCE = new InterpolateDialog();
    }
    
    private InterpolateDialog() {
        // Load dialog 
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(InterpolateDialog.class.getResource("InterpolationDialogPane.fxml"));
        Pane dialogContent;
        try { dialogContent = loader.load(); } 
        catch (IOException e) {
            // A layout that fails to load is fatal: the error is logged, shown in an alert, and
            // the process exits with status 1.
            KarstModLogger.severe("Internal error when loading interpolation dialog. Karstmod is going to be closed", e, false);
            new ModalResizableAlert(Alert.AlertType.ERROR, "Internal error when loading interpolation dialog. Karstmod is going to be closed").showAndWait();
            System.exit(1);
            return;
        } 
        fController  = loader.getController();
        
        // Set properties.
        setTitle("Interpolate missing data");
        // Blocks input to the other windows of the application while open.
        initModality(Modality.APPLICATION_MODAL);
        Scene scene = new Scene(dialogContent);
        scene.getStylesheets().add(StylesV2.class.getResource("km.css").toExternalForm());  
        setScene(scene);
    }
    
    public boolean showDialog(InputData pInputData) {
        fController.setInputData(pInputData);
        // Returns only once the controller hides the window after a button, or the user closes it.
        showAndWait();
        // Closing the window any other way leaves no button type, which is not OK.
        return fController.getButtonType() == ButtonType.OK;
    }
}
