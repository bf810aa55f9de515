/*
 * Holds the shared setup and run state of a model run: the model, the calibration and validation
 * stage lists, the global objective function and a list of run listeners. The constructor builds a
 * global stage from the warm-up start and both stage lists, then derives two values from it. A
 * volatile running flag is set true at construction and by start(), cleared by cancel(), and read
 * through isRunning(). Subclasses decide completion through isDone().
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMonitor {
    private final Model fModel;
    private final int fWarmupBeginning;
    private final List<StageBounds> fCalibrationStages;
    private final List<StageBounds> fValidationStages;
    private final GlobalObjectiveFunction fWobj;
    private final List<IRunListener> fListeners;
    private final StageBounds fGlobalStage;
    private final int fCalibrationStageEnd;
    /**
     * Volatile field, so a cancel() from another thread is seen by the worker threads.
     */
    private volatile boolean fRunning;

    public AbstractMonitor(Model pModel, int pWarmupBeginning, List<StageBounds> pCalibrationStages,
            List<StageBounds> pValidationStages, GlobalObjectiveFunction pWobj) {
        this.fModel = pModel;
        this.fCalibrationStages = pCalibrationStages;
        this.fValidationStages = pValidationStages;
        this.fWobj = pWobj;
        // getListeners returns this same list, so callers see and can change the registered
        // listeners directly.
        this.fListeners = new ArrayList<>();
        this.fGlobalStage = new StageBounds(pWarmupBeginning, pCalibrationStages, pValidationStages);
        // Uses the smaller of the given warm-up start and the global stage's start, so the stored
        // value never lies after the global stage begins.
        this.fWarmupBeginning = Math.min(pWarmupBeginning, fGlobalStage.getDebut());
        // Finds the largest end among calibration stages, for example ends 120 and 300 give 300.
        // With an empty calibration list it stays Integer.MIN_VALUE.
        int index = Integer.MIN_VALUE;
        for (StageBounds b : fCalibrationStages) {
            if (b.getFin() > index) {
                index = b.getFin();
            }
        }
        this.fCalibrationStageEnd = index;
        fRunning = true;
    }

    public void addListener(IRunListener pListener) {
        fListeners.add(pListener);
    }

    public void removeListener(IRunListener pListener) {
        fListeners.remove(pListener);
    }

    public List<IRunListener> getListeners() {
        return fListeners;
    }

    public void start() {
        fRunning = true;
    }

    public void cancel() {
        fRunning = false;
    }

    public Model getModel() {
        return fModel;
    }

    /**
     * One task per available processor, read again at each call.
     */
    public int getNumberOfTasks() {
        return Runtime.getRuntime().availableProcessors();
    }

    public boolean isRunning() {
        return fRunning;
    }

    public int getCalibrationStageEnd() {
        return fCalibrationStageEnd;
    }

    public GlobalObjectiveFunction getWobj() {
        return fWobj;
    }

    public StageBounds getGlobalStage() {
        return fGlobalStage;
    }

    public List<StageBounds> getCalibrationStages() {
        return fCalibrationStages;
    }

    public List<StageBounds> getValidationStages() {
        return fValidationStages;
    }

    public abstract boolean isDone();

    public int getWarmupBeginning() {
        return fWarmupBeginning;
    }
}
