/*
 * Adapts the karst model to SSIModel for sensitivity analysis. createModel builds a ModelRunner
 * and a cloned objective initialised on the calibration stages. Its eval turns a vector of draws
 * for the calibrated parameters into the model's full init-parameter vector, runs from warmup to
 * the end of calibration and returns the score. Progress and sample numbering are delegated to the
 * SSIMonitor.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.montecarlo.IRandomGenerator;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.run.model.ModelRunner;

import java.util.Arrays;
import java.util.List;

public class SSIRunner extends AbstractSSIRunner {

	private final SSIMonitor fMonitor;
	private final InputData fInputData;
	private final GlobalObjectiveFunction fWobj;
	private Parameter[] fParameters;

	
	public SSIRunner(
		SSIMonitor pMonitor,
		IRandomGenerator pRandomGenerator,
		InputData pInputData,
		GlobalObjectiveFunction pWobj) {
		super(pRandomGenerator);
		fMonitor = pMonitor;
		fInputData = pInputData;
		fWobj = pWobj;
	}

	@Override
	protected SSIModel createModel() {
		final ModelRunner modelRunner = new ModelRunner(fMonitor.getConfig(), fMonitor.getGlobalStage());
		// Sets fParameters as a side effect; getParameters is null until a model has been created.
		// The sampled coordinates are the calibrated parameters, in the model's init order; init
		// parameters that are not calibrated (held by a constraint) get the mid draw 0.5.
		final Parameter[] initParams = modelRunner.getRunModel().getInitParams();
		final List<Parameter> calibrated = fMonitor.getModel().getCalibrateParameters();
		// filter keeps the order of initParams, which eval relies on when it reads pParams with a
		// running index.
		fParameters = Arrays.stream(initParams).filter(calibrated::contains).toArray(Parameter[]::new);
		GlobalObjectiveFunction wObjCalibration = fWobj.clone();
		wObjCalibration.init(
				fInputData.getQobsVector().toArray(), 
				fMonitor.getCalibrationStages(),
				1,
				-Double.MIN_VALUE, fInputData.getIOShift());
		return new SSIModel() {

			@Override
			public int getNbParams() {
				return SSIRunner.this.getNbParams();
			}

			@Override
			public double eval(double[] pParams) {
				// With init parameters p1, p2 and p3 of which p1 and p3 are calibrated, pParams
				// [0.2, 0.7] gives values [0.2, 0.5, 0.7].
				double[] values = new double[initParams.length];
				for (int i = 0, k = 0; i < initParams.length; i++)
					values[i] = calibrated.contains(initParams[i]) ? pParams[k++] : 0.5;
				return wObjCalibration.compute(modelRunner.doRun(values, fMonitor.getWarmupBeginning() , fMonitor.getCalibrationStageEnd())).getRes(); 
			}
		};
	}

	/**
	 * eval reads this many draws, which matches fParameters only when every calibrated parameter
	 * is also an init parameter.
	 */
	@Override
	protected int getNbParams() {
		return fMonitor.getModel().getCalibrateParameters().size();
	}

	@Override
	public void worked() {
		fMonitor.worked();
	}

	@Override
	public int next() {
		return fMonitor.next();
	}

	public Parameter[] getParameters() {
		return fParameters;
	}

}
