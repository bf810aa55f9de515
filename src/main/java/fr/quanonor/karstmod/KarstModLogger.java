package fr.quanonor.karstmod;

import fr.quanonor.karstmod.ihm.ModalResizableAlert;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javafx.application.Platform;
import javafx.scene.control.Alert;

/**
 * KarstMod log, written to karstmod.log in the user's home directory.
 */
public final class KarstModLogger {

	/** Name of the log file; %h is the user's home directory */
	private static final String LOG_FILE = "%h/karstmod.log"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(KarstModLogger.class.getPackageName());

	private KarstModLogger() {
	}

	/**
	 * Adds the log file to the KarstMod logger. It needs no JavaFX toolkit, so it can run before
	 * the application is launched.
	 */
	public static void setup() throws IOException {
		// %h is replaced by the user.home property. Each call adds one more handler, so records
		// are written once per call.
		FileHandler fileHandler = new FileHandler(LOG_FILE);
		fileHandler.setFormatter(new SimpleFormatter());
		LOGGER.addHandler(fileHandler);
	}

	/**
	 * Logs an error and, if asked, also shows it to the user in an error dialog on the JavaFX
	 * thread.
	 *
	 * @param pMessage text of the error
	 * @param pThrowable cause of the error
	 * @param pShowAlert true to show the error to the user too
	 */
	public static void severe(String pMessage, Throwable pThrowable, boolean pShowAlert) {
		LOGGER.log(Level.SEVERE, pMessage, pThrowable);
		if (pShowAlert) {
			// The dialog shows the message, then the throwable's toString, or "null" when there is
			// none. The stack trace goes only to the log.
			Runnable showAlert = () -> new ModalResizableAlert(Alert.AlertType.ERROR, pMessage + "\n" + pThrowable).show(); //$NON-NLS-1$
			// Alerts must be built on the JavaFX thread. From any other thread the dialog is
			// queued, and this method returns before it shows.
			if (Platform.isFxApplicationThread())
				showAlert.run();
			else
				Platform.runLater(showAlert);
		}
	}
}
