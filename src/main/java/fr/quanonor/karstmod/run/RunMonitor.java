/*
 * Runs a multi-threaded calibration and keeps the best result found. doCalibration starts the
 * monitor, resets the counters and gives each pool task its own ModelRunner plus this monitor.
 * fireWorked counts the simulations that pass fWobjMin and keeps the best runner and its scores,
 * under a lock on fNobjRun. After every task has been merged, the best parameters are applied, or
 * reset to mid values if none passed, and doRun runs the model once more. The save methods then
 * write semicolon-separated files from that final state.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.compute.ProbableDischarge;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.modele.obj.WobjResult;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.WobjValues;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.run.model.ModelRunner;
import fr.quanonor.karstmod.run.model.RunModel;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class RunMonitor extends AbstractMonitor {
	/**
	 * Time limit in seconds; isDone compares it with elapsed milliseconds, so it is multiplied by
	 * 1000 there.
	 */
	private final long fTmax;
	/**
	 * Number of retained simulations after which the run counts as done.
	 */
	private final int fNobj;
	/**
	 * Lowest calibration score a simulation needs to be counted and considered for best.
	 */
	private final double fWobjMin;
    /**
     * Count of retained simulations, also used as the lock in fireWorked; it is created by
     * doCalibration, which must run before mustRetain, isDone or getNobjRun.
     */
    private AtomicInteger fNobjRun;
	/**
	 * Start time in milliseconds, set by doCalibration just before tasks may start reporting.
	 */
	private long fTop;
    private ModelRunner fBestModelRunner;
    private ProbableDischarge fProbableDischarge;
    private final ConfidenceInterval fConfidenceInterval;

    // le tableau des paramètres est multithread
    private ParamsOutArray fParamsOutArray;

    // simulation Best meilleure simulation sur la période de calibration
    private final WobjResult fWobjValidationForCalibrationBest;
	/**
	 * Final object whose contents are overwritten by copy, so listeners and the returned results
	 * that hold it see later best scores.
	 */
	private final WobjResult fWobjCalibrationBest;
	private final KarstModConfig fConfig;
		
	public RunMonitor(KarstModConfig pConfig, boolean pComputeCI) {
		super(pConfig.getModel(), pConfig.getRunParameters().getWarmupBeginning(), pConfig.getRunParameters().getCalibrationStages(), pConfig.getRunParameters().getValidationStages(), pConfig.getRunParameters().getWobjFunction());
		fConfig = pConfig;
		// intValue drops any fractional part, so a limit of 90.7 becomes 90 seconds.
		fTmax = pConfig.getRunParameters().getMaxTime().intValue();
		fNobj = pConfig.getRunParameters().getNObj();
		fWobjMin = pConfig.getRunParameters().getWobjMin();
		if (pComputeCI) 
			fConfidenceInterval = new ConfidenceInterval(
				fConfig.getRunParameters().getCalibrationStages(),
				fConfig.getRunParameters().getValidationStages());
		else
			fConfidenceInterval = null;
        // Starting at negative infinity lets the first retained score replace it.
        fWobjCalibrationBest = new WobjResult(Double.NEGATIVE_INFINITY, Double.NaN, Double.NaN);
        fWobjValidationForCalibrationBest = new WobjResult(Double.NEGATIVE_INFINITY, Double.NaN, Double.NaN);
	}

	public int getNObj() {
		return fNobj;
	}

	/**
	 * Both conditions must hold: with fNobj = 100 and 100 already counted, a score above the
	 * threshold is still refused.
	 */
	public boolean mustRetain(double pWobj) {
		return (pWobj >= fWobjMin) && (fNobjRun.get() < fNobj);
	}
	
	/**
	 * Stops for one of three reasons: the monitor is no longer running, the time limit is reached
	 * (which also cancels it), or enough simulations were retained. For example, fTmax = 60 stops
	 * 60000 ms after fTop.
	 */
	@Override
	public boolean isDone() {
		if (!isRunning())
			return true;
		
		long top = System.currentTimeMillis();
		if (top-fTop >= fTmax*1000) {
			cancel();
			return true;
		}
		return (fNobjRun.get() >= fNobj);
	}
	
	/**
	 * Only a calibration score >= fWobjMin is counted. It becomes the new best if it beats the
	 * best calibration score, or ties it with a higher validation score. Listeners hear of every
	 * counted result, but true is returned only for a new best.
	 */
	public boolean fireWorked(
		WobjResult pWObjCalibration, 
		WobjResult pWObjValidation,
		ModelRunner pModelRunner) {
		// Counting, comparing and copying happen under one lock, so concurrent reports cannot mix
		// one runner with another's scores; listeners are also called while the lock is held.
		synchronized (fNobjRun) {
			if (pWObjCalibration.getRes() >= fWobjMin) {
				fNobjRun.incrementAndGet();
				if (pWObjCalibration.getRes() > fWobjCalibrationBest.getRes() ||
					(pWObjCalibration.getRes() == fWobjCalibrationBest.getRes() && pWObjValidation.getRes() > fWobjValidationForCalibrationBest.getRes())) {
					fBestModelRunner = pModelRunner;
                    fWobjCalibrationBest.copy(pWObjCalibration);
                    fWobjValidationForCalibrationBest.copy(pWObjValidation);
					fireWorked();
					return true;
				}
				fireWorked();
			}
		}
		return false;
	}

	/**
	 * Every registered listener is cast to RunMonitorListener, so registering any other
	 * IRunListener type throws ClassCastException here.
	 */
	private void fireWorked() {
		for (IRunListener listener : getListeners()) {
			((RunMonitorListener) listener).worked(fWobjCalibrationBest, fWobjValidationForCalibrationBest, fNobjRun.intValue());
		}
	}
	
	/**
	 * Throws an exception that joins all task error messages if any task failed. The result is
	 * still computed from the best or mid-value parameters by the closing doRun call.
	 */
	public WobjRunResults doCalibration(InputData pInputData) throws Exception {
		start();
		fNobjRun = new AtomicInteger();
		fBestModelRunner = null;
		fProbableDischarge = new ProbableDischarge(getCalibrationStages(), getValidationStages());
		int nbTasks = getNumberOfTasks();
		ExecutorService eservice = Executors.newFixedThreadPool(nbTasks);
		CompletionService<Object> cservice = new ExecutorCompletionService<>(eservice);
		fTop = System.currentTimeMillis();
		// Bound shared by the parameter table and every task, e.g. fNobj = 100 with 4 tasks gives
		// 104.
		int nObjMax = fNobj + nbTasks;
		// This ModelRunner is built only to read the active parameter list for the table columns.
		fParamsOutArray = new ParamsOutArray(nObjMax, new ModelRunner(fConfig, getGlobalStage()).getRunModel().getActiveParameters());
		// Shared by all tasks; an exception inside a task is recorded here and the task returns
		// null.
		MessageList msgs = new MessageList();
		for (int i= 0; i<nbTasks; i++) {
			cservice.submit(() -> {
				ModelRunner modelRunner = null;
				try {
					modelRunner = new ModelRunner(fConfig, getGlobalStage());
					return modelRunner.doCalibration(this, nObjMax, fWobjMin);
				} catch (Exception ex) {
					msgs.add(MessageType.ERROR, ex.getMessage());
					ex.printStackTrace();
					return null;
				}
			});
		}
		
		// Built on the best-result objects themselves, so it reflects the best as it stands when
		// results are merged.
		WobjRunResults results = new WobjRunResults(getWobj(), fNobj, fWobjCalibrationBest, fWobjValidationForCalibrationBest);
		for (int i= 0; i<nbTasks; i++) 
			try {
				// take blocks until the next task finishes, so this loop waits for all of them;
				// interruption and task failures are ignored here.
				results.merge((WobjRunResults) cservice.take().get());
			} catch (InterruptedException | ExecutionException e) {}
		
		eservice.shutdown();
		// Listeners are cleared after each calibration and must be registered again for another
		// run.
		getListeners().clear();

		if (msgs.has(MessageType.ERROR)) {
			throw new Exception(msgs.toBasicString());
		}
		
		// fBestModelRunner stays null when no simulation reached fWobjMin, in which case every
		// active parameter falls back to its mid value.
		if (fBestModelRunner != null){
			fBestModelRunner.updateParametersWithBestValues();
		} else {
			for (Parameter p : fConfig.getModel().getActiveParameters())
				p.resetToMidValue();
		}
		// doRun replaces fBestModelRunner with a new runner. False keeps the table filled during
		// calibration, and the returned results are the merged task results, not this run's.
		doRun(pInputData, false);
		return results;
	}
	
	public ParamsOutArray getParamsOutArray() {
		return fParamsOutArray;
	}
	
	/**
	 * Writes one line per active parameter as "label (unit);value", with superscript ³ and ²
	 * replaced by digits. Then it writes the best calibration and validation scores. %g output has
	 * any comma replaced by a point, so the decimal separator is always a point.
	 */
	public void saveBestParams(final File pBestParamsFile) 
		throws IOException {
		List<Parameter> parameters = getModel().getActiveParameters();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(pBestParamsFile, "ISO-8859-1");
			for (int i=0; i<parameters.size(); i++) {
				String unite = Unit.getInstance().getBase().get(parameters.get(i).getDimension());
				pw.print(parameters.get(i).getLabel() + (unite == null ? "" : " (" + unite.replace('³', '3').replace('²', '2') + ")"));
				pw.print(";");
				pw.println(String.format("%g", parameters.get(i).getValue()).replace(',', '.'));
			}
			
			pw.print(Messages.getString("JRun.25")+";");
			pw.println(String.format("%g",fWobjCalibrationBest.getRes()).replace(',', '.'));
			pw.print(Messages.getString("JRun.27")+";");
			pw.println(String.format("%g",fWobjValidationForCalibrationBest.getRes()).replace(',', '.'));
			pw.flush();
			pw.close();
		} finally {
			if (pw != null) {
				pw.flush();
				pw.close();
			}
		}
	}
	
	/**
	 * Writes nothing unless at least one of the four reservoirs has INFINITE_TC active; otherwise
	 * it needs fBestModelRunner to be set. It writes one row per step from getDebut to getFin
	 * inclusive.
	 */
	public void saveThetaQr(final File pBestParamsFile)
		throws IOException {
		if (fConfig.getModel().getReservoirE().getConfig(ReservoirConfigType.INFINITE_TC).isActive()
		|| fConfig.getModel().getReservoirL().getConfig(ReservoirConfigType.INFINITE_TC).isActive() 
		|| fConfig.getModel().getReservoirM().getConfig(ReservoirConfigType.INFINITE_TC).isActive()
		|| fConfig.getModel().getReservoirC().getConfig(ReservoirConfigType.INFINITE_TC).isActive()) {
			PrintWriter pw = null;
			double[] thetaQrE = fBestModelRunner.getRunModel().getThetaQrEValues();
			double[] thetaQrL = fBestModelRunner.getRunModel().getThetaQrLValues();
			double[] thetaQrM = fBestModelRunner.getRunModel().getThetaQrMValues();
			double[] thetaQrC = fBestModelRunner.getRunModel().getThetaQrCValues();
			try {
				pw = new PrintWriter(pBestParamsFile, "ISO-8859-1");
				pw.println("thetaQrE;thetaQrL;thetaQrM;thetaQrC");
				for (int i = getGlobalStage().getDebut(); i<=getGlobalStage().getFin(); i++) {
					pw.println(String.format("%g;%g;%g;%g", thetaQrE[i],thetaQrL[i],thetaQrM[i],thetaQrC[i]).replace(',', '.'));
				}
				pw.flush();
				pw.close();
			} finally {
				if (pw != null) {
					pw.flush();
					pw.close();
				}
			}
		}
	}
	
	/**
	 * Runs the model once with a fresh ModelRunner and adds the result as one row; with
	 * bInitParamsOut true the table is first recreated with fNobj rows. The returned results
	 * report a count of 1.
	 */
	public WobjRunResults doRun(
		final InputData pInputData, 
		boolean bInitParamsOut) {
		fBestModelRunner = new ModelRunner(fConfig, getGlobalStage());
		if (bInitParamsOut)
			fParamsOutArray = new ParamsOutArray(fNobj, fBestModelRunner.getRunModel().getActiveParameters());
		WobjValues wobjResult = fBestModelRunner.doRun(getCalibrationStages(), getValidationStages(), fNobj + getNumberOfTasks(), fWobjMin);
		addOutput(wobjResult, fBestModelRunner.getRunModel().activeParamValues(), false);
		return new WobjRunResults(getWobj(), 1, wobjResult.getCalibration(), wobjResult.getValidation());
	}
	
	public WobjResult getWobjCalibrationBest() {
		return fWobjCalibrationBest;
	}

    public WobjResult getWobjValidationForCalibrationBest() {
        return fWobjValidationForCalibrationBest;
    }

	public int getNobjRun() {
		return fNobjRun.get();
	}

	public void addOutput(
		WobjValues  pWobjValues,
        double[] pParamValues,
		boolean pCIQProb) {
		fParamsOutArray.add(pWobjValues, pParamValues);
	}

	/**
	 * Also feeds the confidence interval when it was requested, and the probable discharge, which
	 * exists only after doCalibration has created it.
	 */
	public void addOutput(
		double[]    pQS,
		WobjValues  pWobjValues,
		double[] pParamValues) {
		if (fConfidenceInterval!=null)
			fConfidenceInterval.addOutput(pQS, pWobjValues);
		fProbableDischarge.add(pQS, pWobjValues);
		fParamsOutArray.add(pWobjValues, pParamValues);
	}

	public RunModel getBestRunModel() {
		return fBestModelRunner.getRunModel();
	}

	public ProbableDischarge getProbableDischarge() {
		return fProbableDischarge;
	}

	public ConfidenceInterval getConfidenceInterval() {
		return fConfidenceInterval;
	}

	/**
	 * The alert is shown on the JavaFX thread via runLater; the message adds "s" when the count is
	 * above 1.
	 */
	public void checkAppDom() {
		if (fBestModelRunner!= null && fBestModelRunner.getRunModel().getBadsolE()>0) {
			Platform.runLater(() -> {new ModalResizableAlert(Alert.AlertType.ERROR, String.format("Warning ! Linearized solution of the flow equation is unaccurate on %d time step%s", fBestModelRunner.getRunModel().getBadsolE(), fBestModelRunner.getRunModel().getBadsolE()>1?"s":""), ButtonType.OK).showAndWait();});
		}
	}
}
