/*
 * Modal, undecorated progress window for a sensitivity run whose computation happens in the
 * background. A single instance is built lazily on the first getInstance call and reused. Each
 * show call first hands the work to the pane controller, then blocks in showAndWait until the
 * controller hides the window.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SSIDialog extends Stage {

    private SSIDialogPaneController fController;


    public static SSIDialog getInstance() {
        return SSIDialogHolder.INSTANCE;
    }

    /**
     * The JVM initialises INSTANCE once, on first access to this holder, without explicit locking.
     */
    private static class SSIDialogHolder {

        private static final SSIDialog INSTANCE = new SSIDialog();
    }

    private SSIDialog() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(SSIDialog.class.getResource("SSIDialogPane.fxml"));
        final Pane dialogContent;
        try {
            dialogContent = loader.load();
        } catch (IOException e) {
            // Without its FXML the dialog cannot be built, so the program stops after telling the
            // user.
            new ModalResizableAlert(Alert.AlertType.ERROR, "Internal error when loading SSI dialog. Karstmod is going to be closed").showAndWait();
            System.exit(1);
            return;
        }
        fController = loader.getController();
        setTitle("Run in progress...");
        initModality(Modality.APPLICATION_MODAL);
        initStyle(StageStyle.UNDECORATED);
        Scene scene = new Scene(new FormDecorator(this, dialogContent));
        // A null fill keeps the scene areas not painted by the decorator transparent.
        scene.setFill(null);
        scene.getStylesheets().add(StylesV2.class.getResource("km.css").toExternalForm());
        setScene(scene);
    }

    public void showDialog(KarstModConfig pConfig, ResultsPaneController pResultsPane, int pNbRunTot) {
        fController.setConfig(pConfig, pResultsPane, pNbRunTot);
        showAndWait();
    }
    
    /**
     * Relies on the monitor created by an earlier showDialog.
     */
    public void continuePrevious(int pNbRunTot) {
        fController.continuePrevious(pNbRunTot);
        showAndWait();
    }
}
