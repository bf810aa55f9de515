/*
 * A single application-modal stage for editing an objective function. It is created lazily on the
 * first getInstance call, loads WobjDialogPane.fxml and keeps that file's controller. showDialog
 * hands the model and function to the controller, blocks until the stage closes, and reports
 * whether the controller recorded OK.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class WobjDialog extends Stage {

	private WobjDialogPaneController fController;

	public static WobjDialog getInstance() {
		return WobjDialogHolder.INSTANCE;
	}

	/**
	 * The holder class is loaded only on the first getInstance call, so JVM class initialization
	 * creates the dialog exactly once.
	 */
	private static class WobjDialogHolder {
		private static final WobjDialog INSTANCE = new WobjDialog();
	}

	/**
	 * Creates a Stage, so it must run on the JavaFX application thread.
	 */
	private WobjDialog() {

		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(WobjDialog.class.getResource("WobjDialogPane.fxml"));
		Pane dialogContent;
		try {
			dialogContent = loader.load();
		} catch (IOException e) {
			KarstModLogger.severe(
					"Internal error when loading WOBJ dialog. Karstmod is going to be closed", e,
					false);
			new ModalResizableAlert(Alert.AlertType.ERROR,
					"Internal error when loading WOBJ dialog. Karstmod is going to be closed")
							.showAndWait();
			// A load failure is logged and shown to the user, then the application exits; the
			// return stops the constructor so nothing below runs without dialogContent.
			System.exit(1);
			return;
		}

		fController = loader.getController();

		// Create the dialog Stage.

		setTitle("Objective function");
		initModality(Modality.APPLICATION_MODAL);
		Scene scene = new Scene(dialogContent);
		scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
		setScene(scene);

	}

	/**
	 * 
	 * @return true if OK was pressed, false otherwise
	 */
	public  boolean showDialog(Model pModel, GlobalObjectiveFunction pFunction) {
		// The controller is given the function and model again on every call, so reopening the
		// dialog shows the current arguments.
		fController.setFunction(pFunction, pModel);
		this.showAndWait();
		// Any button type other than OK, including null, makes this return false.
		return fController.getButtonType() == ButtonType.OK;
	}

}
