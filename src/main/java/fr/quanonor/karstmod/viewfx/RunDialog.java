/*
 * Application-wide modal, undecorated window shown while a run is in progress, created once on
 * first use. showDialog hands the run settings to the FXML controller and blocks until the window
 * closes. The confidence interval is then read back from the same controller.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.compute.ConfidenceInterval;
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

/**
 * Boite de dialogue modale affichee pendant un calcul
 */
public class RunDialog extends Stage {

    private RunDialogPaneController fController;

    public static RunDialog getInstance() {
        // The holder class is initialised on the first call, so the Stage is built lazily; as a
        // JavaFX Stage, it must be built on the JavaFX application thread.
        return RunDialogHolder.INSTANCE;
    }

    private static class RunDialogHolder {
        private static final RunDialog INSTANCE = new RunDialog();
    }

    private RunDialog() {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("RunDialogPane.fxml"));
        Pane dialogContent;
        try {
            // A load failure is fatal: the error is shown, then the application exits with status
            // 1.
            dialogContent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
            new ModalResizableAlert(
                    Alert.AlertType.ERROR,
                    "Internal error when loading run dialog. Karstmod is going to be closed").showAndWait();
            System.exit(1);
            // The language does not treat System.exit as ending the method, so without this return
            // dialogContent would not be definitely assigned below.
            return;
        }
        fController = loader.getController();
        setTitle("Run in progress...");
        initModality(Modality.APPLICATION_MODAL);
        initStyle(StageStyle.UNDECORATED);
        Scene scene = new Scene(new FormDecorator(this, dialogContent));
        // A null fill leaves the scene background transparent around the decorated content.
        scene.setFill(null);
        scene.getStylesheets().add(StylesV2.class.getResource("km.css").toExternalForm());
        setScene(scene);
    }

    /**
     * Lance le calcul et affiche la boite de dialogue jusqu'a sa fermeture
     */
    public void showDialog(KarstModConfig pConfig, ResultsPaneController pResultsPane,
                           CalibrationResultsPaneController pCalibrationResultsPaneController, boolean pComputeCI) {
        // This must come before showAndWait, which blocks until the dialog closes.
        fController.setConfig(pConfig, pResultsPane, pCalibrationResultsPaneController, pComputeCI);
        showAndWait();
    }

    public ConfidenceInterval getConfidenceInterval() {
        // Because the dialog is shared, this returns the controller's value from the most recent
        // run.
        return fController.getConfidenceInterval();
    }

}
