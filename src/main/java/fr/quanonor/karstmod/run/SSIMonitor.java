/*
 * Coordinates a sensitivity run over N sample points. computeIndexes builds a new SSIRunner and
 * empty SSIRunnerData, then compute resets the counters, starts the monitor and runs the runner.
 * next hands out sample numbers atomically, so concurrent callers never get the same one. worked
 * counts finished samples and notifies listeners, and isDone compares that count with N. compute
 * passes the data from the previous run back to the runner and keeps the returned data.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SSIMonitor extends AbstractMonitor {
	private int fN;
	private AtomicInteger fNbRun;
	private AtomicInteger fIndices;
    private SSIRunner fLastSsiRunner;
    private SSIRunnerData fLastSsiRunnerData;

	private final InputData fInputData;
	private final KarstModConfig fConfig;

	public SSIMonitor(KarstModConfig pConfig) {
		super(pConfig.getModel(), pConfig.getRunParameters().getWarmupBeginning(), pConfig.getRunParameters().getCalibrationStages(), pConfig.getRunParameters().getValidationStages(), pConfig.getRunParameters().getWobjFunction());
		fConfig = pConfig;
		fInputData = pConfig.getInputData();
	}

	/**
	 * Clones the objective function and initialises it on the calibration stages with the observed
	 * discharge, the same way SSIRunner prepares its own copy.
	 */
	public GlobalObjectiveFunction createWObjCalibration() {
		GlobalObjectiveFunction wObjCalibration = getWobj().clone();
		wObjCalibration.init(
				fInputData.getQobsVector().toArray(), 
				getCalibrationStages(),
				1,
				-Double.MIN_VALUE, fInputData.getIOShift());
		return wObjCalibration;
	}

	/**
	 * With fN = 3, successive calls return 1, 2, 3 and then -1. SIComputer subtracts one, getting
	 * the zero-based indices 0 to 2 and stopping on a negative value. Once the monitor stops, -1
	 * is returned at once.
	 */
	public int next() {
		if (!isRunning())
			return -1;
		
		int res = fIndices.incrementAndGet();
		return res<=fN ? res : -1;
	}
	
	public void worked() {
		fNbRun.incrementAndGet();
		for (IRunListener listener : getListeners()) {
			((SSIMonitorListener) listener).worked(fNbRun.get());
		}
	}
	
	@Override
	public boolean isDone() {
		// Done once the monitor stops or fN samples have been reported through worked.
		return (!isRunning() || (fNbRun.get() >= fN));
	}
	
	/**
	 * Starts from scratch; compute alone reuses the runner and data from the last computeIndexes.
	 */
	public Map<Parameter, ParameterSSI> computeIndexes(int N) {
		int nbParams = getModel().getCalibrateParameters().size();
		fLastSsiRunner = new SSIRunner(this, fConfig.getRandomGenerator(), fInputData, getWobj());
		fLastSsiRunnerData = new SSIRunnerData(nbParams);
		return compute(N);
	}
	
	public Map<Parameter, ParameterSSI> compute(int N) {
		// Counters are reset before start so that next and isDone see the new N from the first
		// call.
		fN = N;
		fNbRun = new AtomicInteger();
		fIndices = new AtomicInteger();

		start();
		fLastSsiRunnerData = fLastSsiRunner.run(fLastSsiRunnerData, N);
		Parameter[] parameters = fLastSsiRunner.getParameters();
		int nbParams = parameters.length;
		Map<Parameter, ParameterSSI> res = new HashMap<>();
		for (int i=0; i<nbParams; i++) 
			res.put(parameters[i], fLastSsiRunner.getIndexes()[i]);
		return res;
	}

	public KarstModConfig getConfig() {
		return fConfig;
	}
	
}
