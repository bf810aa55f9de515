/*
 * Bundles a run's calibration and validation result lists with the best calibration result, the
 * validation result matching it, and a global objective function. The function's weight W decides
 * which of two objective functions take part: W of 1 means only function 1, and W of 0 means only
 * function 2. Objective pairs are stored only when both take part.
 */
package fr.quanonor.karstmod.modele.obj;

public class WobjRunResults {
    private final WobjResultList fCalibrationResults;
    private final WobjResultList fValidationResults;
    private WobjResult fWobjCalibrationBest;
    private WobjResult fWobjValidationForCalibrationBest;
    private final GlobalObjectiveFunction fGlobalObjectiveFunction;

    /**
     * With this constructor the two best results stay null.
     */
    public WobjRunResults(GlobalObjectiveFunction pGlobalObjectiveFunction, WobjResultList pCalibrationResults, WobjResultList pValidationResults) {
        fCalibrationResults = pCalibrationResults;
        fValidationResults = pValidationResults;
        fGlobalObjectiveFunction = pGlobalObjectiveFunction;
    }

    public WobjRunResults(GlobalObjectiveFunction pGlobalObjectiveFunction, int pCapacity, WobjResult pWobjCalibrationBest, WobjResult pWobjValidationForCalibrationBest) {
        fGlobalObjectiveFunction = pGlobalObjectiveFunction;
        // Pairs are kept only when W is neither 0 nor 1. For example, W of 0.5 stores pairs, while
        // W of 1 stores plain values only.
        fCalibrationResults = new WobjResultList(pCapacity, hasFct1() && hasFct2());
        fValidationResults = new WobjResultList(pCapacity, hasFct1() && hasFct2());
        fWobjCalibrationBest = pWobjCalibrationBest;
        fWobjValidationForCalibrationBest = pWobjValidationForCalibrationBest;
    }

    public void merge(WobjRunResults pResults) {
        // A null argument is ignored. Only the lists are appended; the best results of the other
        // run are not carried over.
        if (pResults != null) {
            fCalibrationResults.merge(pResults.fCalibrationResults);
            fValidationResults.merge(pResults.fValidationResults);
        }
    }

    public WobjResultList getCalibrationResults() {
        return fCalibrationResults;
    }

    public WobjResultList getValidationResults() {
        return fValidationResults;
    }

    public WobjResult getWobjCalibrationBest() {
        return fWobjCalibrationBest;
    }

    public WobjResult getWobjValidationForCalibrationBest() {
        return fWobjValidationForCalibrationBest;
    }

    /**
     * True whenever W differs from 1. For example, W of 0.3 makes both hasFct1 and hasFct2 true.
     */
    public boolean hasFct2() {
        return fGlobalObjectiveFunction.getW().doubleValue() != 1;
    }

    public boolean hasFct1() {
        return fGlobalObjectiveFunction.getW().doubleValue() != 0;
    }

    public String getFct1Name() {
        return fGlobalObjectiveFunction.getFunction1().getName();
    }

    public String getFct2Name() {
        // Null when W is 1, since function 2 takes no part then.
        return (hasFct2() ? fGlobalObjectiveFunction.getFunction2().getName() : null);
    }

    public String getGlobalFctLabel() {
        return fGlobalObjectiveFunction.toString();
    }

    /**
     * Same test as hasFct2: more than function 1 is involved whenever W is not 1.
     */
    public boolean isMultiFct() {
        return fGlobalObjectiveFunction.getW().doubleValue() != 1;
    }

}
