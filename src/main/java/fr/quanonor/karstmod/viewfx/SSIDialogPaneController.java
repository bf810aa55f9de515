/*
 * Drives one sensitivity run. setConfig builds a new SSIMonitor from the configuration, checks
 * that the global stage end and the warmup fit the input data, then starts the computation in a
 * JavaFX Service. Progress events from the worker are forwarded to the bar and the indicator on
 * the FX thread. When the computation returns, its results go to the results pane; in both the
 * success and the error case, the monitor is cancelled, the window is hidden and any error message
 * is shown.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.run.SSIMonitor;
import fr.quanonor.karstmod.run.SSIMonitorListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;

public class SSIDialogPaneController {

    @FXML
    private Pane rootPane;
    @FXML
	private ProgressBar progressBar;
    @FXML
	private ProgressIndicator progressIndicator;
    @FXML
	private Button cancelButton;

    private KarstModConfig fConfig;

    private SSIMonitor fMonitor;

    private ResultsPaneController fResultsPane;

    /**
     * Held as a double so that progress is a floating-point ratio: 25 runs out of 100 give 0.25.
     */
    private double fNbRunTot;

    @FXML
    private void initialize() {
    }

    public void setConfig(KarstModConfig pConfig, ResultsPaneController pResultsPane, int pNbRunTot) {
        fResultsPane = pResultsPane;
        fNbRunTot = pNbRunTot;
		cancelButton.setDisable(false);
		// Releasing any bindings first keeps the setProgress calls below allowed, since a bound
		// property cannot be set.
		progressBar.progressProperty().unbind();
		progressIndicator.progressProperty().unbind();

		fConfig = pConfig;
		cancelButton.setDisable(false);
		fMonitor = new SSIMonitor(fConfig);
		// Throttle flag: at most one progress update is queued on the FX thread at a time; events
		// arriving while one is pending are dropped, and the first one after the flag is reset is
		// shown.
		AtomicBoolean aff = new AtomicBoolean(false);
		fMonitor.addListener((SSIMonitorListener) nbRun -> {
			if(!aff.get()) {
				aff.set(true);
				Platform.runLater(() -> {
					progressBar.setProgress(nbRun / fNbRunTot);
					progressIndicator.setProgress(nbRun / fNbRunTot);
					// Courte pause avant d'autoriser une nouvelle mise à jour de la progression
					try {
						Thread.sleep(10l);
					} catch (InterruptedException e) {}
					aff.set(false);
				});
			}
		});
		InputData inputData = fConfig.getInputData();

		// Stage ends index into the input data, so with 100 rows the end must be at most 99. On
		// either check failing, the window is hidden, the alert is shown later, and the method
		// returns before the cancel handler is set.
		if (fMonitor.getGlobalStage().getFin() >= inputData.size()) {
			this.dispose();
			Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR, Messages.getString("JRun.19") + " (" + fMonitor.getGlobalStage().getFin() + ") " //$NON-NLS-1$ //$NON-NLS-2$
					+ Messages.getString("JRun.20") + " (" + (inputData.size() - 1) + ")", ButtonType.OK).showAndWait()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		} else if (fMonitor.getWarmupBeginning() < inputData.getIOShift()) {
			// Warmup must not begin before the input data's IO shift.
			this.dispose();
			Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR, Messages.getString("JRun.22") + " (" + fMonitor.getWarmupBeginning() + ") " //$NON-NLS-1$ //$NON-NLS-2$
					+ Messages.getString("JRun.23") + " (" + inputData.getIOShift() + ")", ButtonType.OK).showAndWait()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		} else {
			doRun(false);
		}
        cancelButton.setOnAction(event -> doCancel());
    }

    /**
     * Only signals the monitor; closing the window is left to the worker's finally block.
     */
    void doCancel() {
        fMonitor.cancel();
    }

    /**
     * Reuses the monitor and results pane from the previous setConfig and runs compute instead of
     * computeIndexes with the new total.
     */
    public void continuePrevious(int pNbRunTot) {
		cancelButton.setDisable(false);
        fNbRunTot = pNbRunTot;
        doRun(true);
    }

    private void doRun(boolean pContinue) {
        // The Service runs the task on a background thread, keeping the FX thread free for the
        // progress updates.
        Service<Void> runService = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() throws Exception {
                        StringBuilder sbErr = new StringBuilder();
                        try {
                            Map<Parameter, ParameterSSI> res;
                            if (pContinue) {
                                res = fMonitor.compute((int) fNbRunTot);
                            } else {
                                res = fMonitor.computeIndexes((int) fNbRunTot);
                            }
                            // pContinue tells the results pane whether these results extend the
                            // previous run.
                            fResultsPane.majSSI(res, pContinue);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sbErr.append(ex.getMessage());
                        } finally {
                            // Runs after success or failure, so the dialog is closed either way;
                            // the error text is collected in sbErr so it can be shown after the
                            // window is hidden.
                            dispose();
                            if (fMonitor != null) {
                                fMonitor.cancel();
                            }
                            if (sbErr.length() > 0) {
                                Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR, sbErr.toString(), ButtonType.OK).showAndWait());
                            }
                        }
                        return null;
                    }
                };
            }
        };
        runService.start();
    }

    private void dispose() {
        System.gc();
        // Hiding goes through runLater because dispose is also called from the worker thread.
        Platform.runLater(() -> rootPane.getScene().getWindow().hide());
    }
}
