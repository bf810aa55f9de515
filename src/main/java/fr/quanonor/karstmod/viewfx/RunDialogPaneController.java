/*
 * Runs a model simulation or calibration on a background thread while this dialog shows its
 * progress, then fills the results panes and writes CSV outputs. setConfig resets the widgets,
 * creates a fresh RunMonitor and starts two JavaFX services: one tracks wall-clock time against
 * the configured maximum, the other does the computation. Both services and the cancel button work
 * through the shared fRunMonitor and fConfig fields. The run task gathers every save or compute
 * error into one message, and its finally block hides the window, cancels the monitor, stops the
 * timer service and shows that message in a single alert.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.run.RunMonitorListener;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class RunDialogPaneController {

   /**
    * Output file names are a localized message string with ".csv" appended; run mode prefixes most
    * of them with "run_".
    */
   private static final String PARAMS_BEST_CSV = Messages.getString("JRun.0") + ".csv"; //$NON-NLS-1$ //$NON-NLS-2$
   private static final String DISCHARGE_OUT_CSV = Messages.getString("JRun.2") + ".csv"; //$NON-NLS-1$ //$NON-NLS-2$
   private static final String WATER_LEVEL_OUT_CSV = Messages.getString("JRun.56") + ".csv";
   final String PARAMS_OUT_CSV = Messages.getString("JRun.1") + ".csv"; //$NON-NLS-1$ //$NON-NLS-2$
   private static final String THETA_QR_CSV = Messages.getString("JRun.00") + ".csv"; //$NON-NLS-1$ //$NON-NLS-2$

   @FXML private VBox rootPane;
   @FXML private HBox resultProgressPane;

   @FXML private Label computeMessage;
   @FXML private ProgressBar timeProgress;
   @FXML private ProgressBar nObjProgress;
   @FXML private ProgressBar resultsProgress;
   @FXML private ProgressIndicator piTime;
   @FXML private ProgressIndicator piNObj;
   @FXML private Pane nObjLabelPane;
   @FXML private Button cancelButton;

   /**
    * Set by setConfig and read by the run task; it must be set before the run service starts.
    */
   private KarstModConfig fConfig;
   /**
    * Replaced on each setConfig call; the run task, doCancel and getConfidenceInterval all use
    * whichever monitor is current.
    */
   private RunMonitor fRunMonitor;
   private Service<Void> fTimeProgresseService;

   /**
    * Called by the FXML loader after injection; all setup happens in setConfig because it needs
    * the configuration.
    */
   @FXML
   private void initialize () {
   }

   public void setConfig (KarstModConfig pConfig, ResultsPaneController pResultsPane,
    CalibrationResultsPaneController pCalibrationResultsPaneController, boolean pComputeCI) {
      // Indeterminate bar for the saving stage shown after calibration, whose duration is not
      // tracked.
      resultsProgress.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
      rootPane.setVisible(true);
      resultProgressPane.setVisible(false);
      // Binding managed to visible makes hidden panes take no layout space, so swapping panes
      // resizes the dialog.
      resultProgressPane.managedProperty().bind(resultProgressPane.visibleProperty());
      rootPane.managedProperty().bind(rootPane.visibleProperty());
      cancelButton.setDisable(false);
      // A bound progress property throws if set directly, so both bindings from a previous call
      // are released before resetting to zero.
      timeProgress.progressProperty().unbind();
      piTime.progressProperty().unbind();
      nObjProgress.setProgress(0);
      timeProgress.setProgress(0);
      fConfig = pConfig;
      nObjLabelPane.getChildren().clear();
      nObjLabelPane.getChildren()
       .add(new HtmlTextBox(String.format("<html>n<sub>obj</sub>(WOBJ ≥ %s):</html>", fConfig.getRunParameters().getWobjMin())));
      pResultsPane.clearQsim(false);
      pCalibrationResultsPaneController.clear();
      if (fConfig.getMode() == ModeKarstMod.CALIBRATION) {
         pCalibrationResultsPaneController.setObjNum("-"); //$NON-NLS-1$
      }
      cancelButton.setDisable(false);
      // A new monitor per call keeps a reused dialog from seeing the previous run's cancelled
      // state or results.
      fRunMonitor = new RunMonitor(fConfig, pComputeCI);

      // The maximum time is treated as seconds, since the task scales it by 1000 to compare with
      // milliseconds.
      fTimeProgresseService = createTimeProgressService(fConfig.getRunParameters().getMaxTime());
      timeProgress.progressProperty().bind(fTimeProgresseService.progressProperty());
      piTime.progressProperty().bind(fTimeProgresseService.progressProperty());
      fTimeProgresseService.start();
      Service<Void> runService = createRunService(pResultsPane, pCalibrationResultsPaneController);

      // If the timer service ever reaches SUCCEEDED, the computation is told to stop.
      fTimeProgresseService.stateProperty().addListener((observable, oldValue, newValue) -> {
         if (newValue == Worker.State.SUCCEEDED) {
            fRunMonitor.cancel();
         }
      });
      cancelButton.setOnAction(e -> doCancel());
      // Started last so the timer, its bindings and the cancel handler are all in place before any
      // work begins.
      runService.start();
   }

   /**
    * Only signals the monitor; closing the window and stopping the timer are left to the run
    * task's finally block.
    */
   void doCancel () {
      fRunMonitor.cancel();
   }

   private Service<Void> createTimeProgressService (int pTMax) {
      Service<Void> timeProgressService = new Service<Void>() {
         @Override
         protected Task<Void> createTask () {
            return new Task<Void>() {
               @Override
               protected Void call () throws Exception {
                  // Start time, kept as a double so the elapsed/maximum ratio is computed in
                  // floating point.
                  double top = System.currentTimeMillis();
                  double tMaxMs = 1000 * pTMax;
                  // The loop only ends once the task is cancelled, which the run task does from
                  // its finally block. Example: a 60 s limit gives tMaxMs 60000, so 15 s after
                  // start the progress is 15000/60000 = 0.25.
                  while (!isDone()) {
                     updateProgress(System.currentTimeMillis() - top, tMaxMs);
                     try {
                        // Updates come about once a second; Task cancellation interrupts the
                        // sleep, and the swallowed exception lets the loop re-check isDone and
                        // exit.
                        Thread.sleep(1000);
                     } catch (InterruptedException e) {
                     }
                  }
                  return null;
               }
            };
         }
      };
      return timeProgressService;
   }

   private Service<Void> createRunService (ResultsPaneController pResultsPaneController,
    CalibrationResultsPaneController pCalibrationResultsPaneController) {
      Service<Void> runService = new Service<Void>() {

         @Override
         protected Task<Void> createTask () {
            return new Task<Void>() {

               @Override
               protected Void call () throws Exception {

                  // Each failed save adds a line here instead of aborting, so later outputs are
                  // still written; everything is reported once at the end.
                  StringBuilder sbErr = new StringBuilder();
                  try {

                     // call() runs off the JavaFX thread, so every widget change is queued with
                     // Platform.runLater.
                     Platform.runLater(() -> {
                        nObjProgress.setProgress(0);
                        piNObj.setProgress(0);
                        pResultsPaneController.setVisible(false);
                     });
                     final Model model = fConfig.getModel();
                     final InputData inputData = fConfig.getInputData();
                     final RunParameters runParameters = fConfig.getRunParameters();

                     if (fConfig.getMode() == ModeKarstMod.RUN) {

                        // Single simulation; the results feed both the calibration summary and the
                        // results pane.
                        final WobjRunResults results = fRunMonitor.doRun(inputData, true);

                        Platform.runLater(() -> {
                           pCalibrationResultsPaneController.setObjNum("-"); //$NON-NLS-1$
                           pCalibrationResultsPaneController.setValues(results.getWobjCalibrationBest().getRes(),
                            results.getWobjValidationForCalibrationBest().getRes());
                        });
                        ReadOnlyListProperty<Parameter> activeParameters = model.getCalibrateParameters();
                        pResultsPaneController.update(activeParameters, results, fRunMonitor.getBestRunModel());
                        pResultsPaneController.majTabs(fConfig.getMode());
                        pResultsPaneController.repaintSelectedTab();

                        try {
                           // Parameter values are saved and drawn in one step; an IOException
                           // leaves the other outputs to be attempted.
                           pResultsPaneController.getGraphiqueParametres().setAndSaveValues(fRunMonitor.getParamsOutArray(),
                            new File(runParameters.getOutputDirectory(), "run_" + PARAMS_OUT_CSV)); //$NON-NLS-1$
                           pResultsPaneController.repaintSelectedTab();
                        } catch (IOException e) {
                           sbErr.append(Messages.getString("JRun.54") + " : " + e.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        }

                        // The default locale is switched to KarstMod.ORIGINAL_LOCALE while the
                        // series files are written and restored in finally, even if a write fails.
                        Locale currentLocale = Locale.getDefault();
                        try {
                           Locale.setDefault(KarstMod.ORIGINAL_LOCALE);
                           pResultsPaneController.getGraphiquePluiesDebitsInternes().saveValeursSeries(
                            new File(runParameters.getOutputDirectory(), "run_" + DISCHARGE_OUT_CSV).getAbsolutePath(), inputData.getDateLabels(),
                            inputData.getLabels(), fRunMonitor.getGlobalStage().getDebut(), fRunMonitor.getGlobalStage().getFin());

                           // The water-level export passes an end index one greater than the
                           // discharge export does.
                           pResultsPaneController.getGraphiquePluiesHauteurs().saveValeursSeries(
                            new File(runParameters.getOutputDirectory(), "run_" + WATER_LEVEL_OUT_CSV).getAbsolutePath(), inputData.getDateLabels(),
                            inputData.getLabels(), fRunMonitor.getGlobalStage().getDebut(), fRunMonitor.getGlobalStage().getFin() + 1);

                           try {
                              // The theta file has no "run_" prefix here, so run and calibration
                              // write the same file name.
                              fRunMonitor.saveThetaQr(new File(runParameters.getOutputDirectory(), THETA_QR_CSV));
                           } catch (IOException e) {
                              sbErr.append(Messages.getString("JRun.55") + " : " + e.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                           }

                        } catch (IOException e) {
                           sbErr.append(Messages.getString("JRun.52") + " : " + e.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        } finally {
                           Locale.setDefault(currentLocale);
                        }
                     } else {
                        // Scales a run count into 0..1. Example: 200 requested runs give 0.005 per
                        // run, so 50 accepted runs show 0.25.
                        final double coefProgressNObj = 1.0 / runParameters.getNObj();
                        // Throttles UI refreshes: while one update is queued on the FX thread,
                        // further listener callbacks are dropped. The flag is cleared inside the
                        // queued update, so at most one is pending at a time.
                        final AtomicBoolean aff = new AtomicBoolean(false);
                        fRunMonitor.addListener((RunMonitorListener) (pWObjCalibration, pWObjValidation, pNobjRun) -> {
                           if (!aff.get()) {
                              aff.set(true);
                              Platform.runLater(() -> {
                                 nObjProgress.setProgress(pNobjRun * coefProgressNObj);
                                 piNObj.setProgress(pNobjRun * coefProgressNObj);
                                 pCalibrationResultsPaneController.setObjNum(String.valueOf(pNobjRun));
                                 pCalibrationResultsPaneController.setValues(pWObjCalibration.getRes(), pWObjValidation.getRes());
                                 aff.set(false);
                              });
                           }
                        });

                        // Blocks this worker thread until calibration ends or the monitor is
                        // cancelled.
                        final WobjRunResults results = fRunMonitor.doCalibration(inputData);
                        // Switches the dialog to the result-saving pane while the outputs below
                        // are written.
                        showResultsMessage();

                        // Final refresh with the monitor's last totals, since throttled listener
                        // updates may have skipped the final ones; cancel is disabled because the
                        // computation has finished.
                        Platform.runLater(() -> {
                           pCalibrationResultsPaneController.setObjNum(fRunMonitor.getNobjRun() + ""); //$NON-NLS-1$
                           pCalibrationResultsPaneController.setValues(fRunMonitor.getWobjCalibrationBest().getRes(),
                            fRunMonitor.getWobjValidationForCalibrationBest().getRes());
                           nObjProgress.setProgress(fRunMonitor.getNobjRun() * coefProgressNObj);
                           piNObj.setProgress(fRunMonitor.getNobjRun() * coefProgressNObj);
                           cancelButton.setDisable(true);
                        });

                        // Separate try blocks so a failure saving the best parameters still lets
                        // the theta file be written.
                        try {
                           fRunMonitor.saveBestParams(new File(runParameters.getOutputDirectory(), PARAMS_BEST_CSV));
                        } catch (IOException e) {
                           sbErr.append(Messages.getString("JRun.55") + " : " + e.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        try {
                           fRunMonitor.saveThetaQr(new File(runParameters.getOutputDirectory(), THETA_QR_CSV));
                        } catch (IOException e) {
                           sbErr.append(Messages.getString("JRun.55") + " : " + e.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        }

                        // The count is shown in the dialog as runs whose WOBJ reached the
                        // configured minimum; without any, there are no results to plot or save.
                        if (fRunMonitor.getNobjRun() > 0) {
                           ReadOnlyListProperty<Parameter> activeParameters = model.getCalibrateParameters();

                           pResultsPaneController.update(fRunMonitor.getProbableDischarge(), results, activeParameters, fRunMonitor.getBestRunModel());
                           pResultsPaneController.majTabs(fConfig.getMode());
                           try {
                              pResultsPaneController.getGraphiqueParametres().setAndSaveValues(fRunMonitor.getParamsOutArray(),
                               new File(runParameters.getOutputDirectory(), PARAMS_OUT_CSV));
                              pResultsPaneController.repaintSelectedTab();
                           } catch (IOException e) {
                              sbErr.append(Messages.getString("JRun.54") + " : " + e.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                           }

                           Locale currentLocale = Locale.getDefault();
                           try {
                              Locale.setDefault(KarstMod.ORIGINAL_LOCALE);
                              pResultsPaneController.getGraphiquePluiesDebitsInternes().saveValeursSeries(
                               new File(runParameters.getOutputDirectory(), DISCHARGE_OUT_CSV).getAbsolutePath(),
                               inputData.getDateLabels(), inputData.getLabels(),
                               fRunMonitor.getGlobalStage().getDebut(), fRunMonitor.getGlobalStage().getFin());

                              pResultsPaneController.getGraphiquePluiesHauteurs().saveValeursSeries(
                               new File(runParameters.getOutputDirectory(), WATER_LEVEL_OUT_CSV).getAbsolutePath(),
                               inputData.getDateLabels(), inputData.getLabels(),
                               fRunMonitor.getGlobalStage().getDebut(), fRunMonitor.getGlobalStage().getFin() + 1);

                           } catch (IOException e) {
                              sbErr.append(Messages.getString("JRun.52") + " : " + e.getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                           } finally {
                              Locale.setDefault(currentLocale);
                           }
                        } else {
                           // Clears simulated discharge and reports that no run met the WOBJ
                           // minimum.
                           pResultsPaneController.clearQsim(true);
                           sbErr.append(Messages.getString("JRun.53") + " ≥ " + runParameters.getWobjMin() + ".\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                     }
                     // Runs after either mode, inside the try, so its exceptions reach the same
                     // error report.
                     fRunMonitor.checkAppDom();
                  } catch (Exception ex) {
                     ex.printStackTrace();
                     sbErr.append(ex.getMessage() + "\n");
                  } finally {
                     // Hides the window even on failure, so the dialog never stays open after the
                     // task ends.
                     dispose();
                     if (fRunMonitor != null) {
                        // Stops any monitor activity still running after an exception or a
                        // finished run.
                        fRunMonitor.cancel();
                     }
                     // The alert is shown only when at least one error was recorded.
                     if (sbErr.length() > 0) {
                        Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR, sbErr.toString(), ButtonType.OK).showAndWait());
                     }
                     Platform.runLater(() -> {

                        // Cancelling the timer service ends its polling loop; it runs on the FX
                        // thread as the Service API requires.
                        fTimeProgresseService.cancel();
                        pResultsPaneController.setVisible(true);
                     });
                  }
                  return null;
               }

               // Belongs to the task so the calibration branch can switch panes from the worker
               // thread via runLater.
               private void showResultsMessage () {
                  Platform.runLater(() -> {
                     rootPane.setVisible(false);
                     resultProgressPane.setVisible(true);
                  });
               }
            };
         }
      };
      return runService;

   }

   /**
    * Called from the worker thread, hence the runLater hide. It requires rootPane to be in a scene
    * that has a window.
    */
   private void dispose () {
      // Possibilite d'appeler le garbage collector
      // pour diminuer l'occupation de la memoire apres un calcul
      System.gc();

      Platform.runLater(() -> rootPane.getScene().getWindow().hide());
   }

   /**
    * Delegates to the monitor of the latest setConfig call; calling it before any setConfig throws
    * NullPointerException because fRunMonitor is still null.
    */
   public ConfidenceInterval getConfidenceInterval () {
      return fRunMonitor.getConfidenceInterval();
   }
}
