/*
 * Connects the configured model run to objective functions. One run path scores the current
 * parameters on calibration and validation stages. The other repeatedly draws random parameter
 * points until the monitor reports done, keeping the runs it accepts. The single RunModel is
 * mutable shared state: each run uses whatever parameters were last given to initialize. The
 * configured objective function is cloned for every call, so each call's init and saved results
 * stay separate from the configured one.
 */
package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.montecarlo.IRandomGenerator;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.WobjResult;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.WobjValues;
import fr.quanonor.karstmod.run.RunMonitor;

import java.util.List;

import static java.lang.Double.isFinite;

/**
 * A Functional facade for a model run
 */
public class ModelRunner {
    private final RunModel fRunModel;
    private final GlobalObjectiveFunction fWobj;
    private final IRandomGenerator fRandomGenerator;
    private final InputData fInputData;
    private final StageBounds fGlobalStage;

    public ModelRunner(KarstModConfig pConfig, StageBounds pGlobalStage) {
        fWobj = pConfig.getRunParameters().getWobjFunction();
        fInputData = pConfig.getInputData();
        fGlobalStage = pGlobalStage;
        fRunModel = new RunModel(pConfig.getModel(), fInputData, pGlobalStage);
        fRandomGenerator = pConfig.getRandomGenerator();
    }

    public RunModel getRunModel() {
        return fRunModel;
    }

    /**
     * Run the model and compute objective values.
     *
     * @return the global wobj for calibration stages and the global wobj for validation stages
     */
    public WobjValues doRun(List<StageBounds> pCalibrationStages, List<StageBounds> pValidationStages, int pNobjMax, double pWobjMin) {
        // Calibration scores are filtered by pWobjMin, while validation gets -Double.MAX_VALUE so
        // that no value is rejected.
        var wObjCalibration = fWobj.clone();
        wObjCalibration.init(fInputData.getQobsVector().toArray(),pCalibrationStages, pNobjMax,pWobjMin, fInputData.getIOShift());
        var wObjValidation = fWobj.clone();
        wObjValidation.init(fInputData.getQobsVector().toArray(), pValidationStages, pNobjMax, -Double.MAX_VALUE,fInputData.getIOShift());

        int t0 = fGlobalStage.getDebut();
        int t1 = fGlobalStage.getFin();
        // Parameters are not re-initialized here, so this scores the model's current parameters. A
        // null result means the computation failed.
        fRunModel.updateConstraints();
        var result = fRunModel.run(t0, t1);
        if(result==null)  throw new RuntimeException("Computation error");
        return new WobjValues(wObjCalibration.compute(result), wObjValidation.compute(result));
    }

    /**
     * Run the model between pBegining and pEnd
     *
     * @return the computed run results
     */
    public RunResult doRun(double[] pParams, int pBegining, int pEnd) {
        // initialize must come before run, because the run reads the parameters set here.
        fRunModel.initialize(pParams);
        return fRunModel.run(pBegining, pEnd);
    }

    /**
     * Process the run with random inputs from the random generator
     */
    public WobjRunResults doCalibration(RunMonitor pMonitor, int pNObjMax, double pWobjMin) {
        var fctWObjCalibration = fWobj.clone();
        var fctWObjValidation = fWobj.clone();
        fctWObjCalibration.init(fInputData.getQobsVector().toArray(), pMonitor.getCalibrationStages(), pNObjMax, pWobjMin, fInputData.getIOShift());
        // As in doRun, no validation value is filtered out, so each retained run has its pair.
        fctWObjValidation.init(fInputData.getQobsVector().toArray(), pMonitor.getValidationStages(), pNObjMax, -Double.MAX_VALUE, fInputData.getIOShift());

        int t0 = fGlobalStage.getDebut();
        int t1 = fGlobalStage.getFin();
        var valSet = false;
        while (!pMonitor.isDone()) {
            // The generator is shared by all calibration tasks and is not thread-safe.
            double[] point;
            // Only the draw is locked; the model runs that follow are not.
            synchronized (fRandomGenerator) {
                point = fRandomGenerator.nextPoint();
            }
            fRunModel.initialize(point);
            var result = fRunModel.run(t0, t1);
            if (result != null) {
                var wObjCalibration = fctWObjCalibration.compute(result);
                // NaN scores are skipped, and the monitor decides whether a finite score is kept.
                if (!Double.isNaN(wObjCalibration.getRes()) && pMonitor.mustRetain(wObjCalibration.getRes())) {
                    // The validation result is saved before the calibration result, and only for
                    // runs retained on their calibration score.
                    var wObjValidation = fctWObjValidation.computeAndSave(result);
                    if(valSet && !(valSet=isFinite(wObjValidation.getRes()))) continue;
                    fctWObjCalibration.save(wObjCalibration);
                    pMonitor.addOutput(result.getQSimulatedValues().clone(), new WobjValues(wObjCalibration, wObjValidation), fRunModel.activeParamValues());
                    // When the monitor reports a new best, the model stores the current
                    // parameters, which updateParametersWithBestValues restores later.
                    if (pMonitor.fireWorked(wObjCalibration, wObjValidation,this)) {
                        fRunModel.saveBest();
                    }
                }
            }
        }
        // Pairs the configured function with the results saved in both clones.
        return new WobjRunResults(fWobj, fctWObjCalibration.getWobjResults(), fctWObjValidation.getWobjResults());
    }

    public void updateParametersWithBestValues(){
        fRunModel.updateParametersWithBestValues();
    }
}
