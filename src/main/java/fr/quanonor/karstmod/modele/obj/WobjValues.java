/*
 * Immutable pair of a calibration and a validation result, though each WobjResult itself can still
 * change through copy.
 */
package fr.quanonor.karstmod.modele.obj;

public class WobjValues {
    private final WobjResult fCalibration;
    private final WobjResult fValidation;

    public WobjValues(WobjResult pCalibration, WobjResult pValidation ) {
        fCalibration = pCalibration;
        fValidation = pValidation;
    }

    public WobjResult getCalibration() {
        return fCalibration;
    }

    public WobjResult getValidation() {
        return fValidation;
    }
}
