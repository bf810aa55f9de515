/*
 * Receives the best calibration and validation scores and the retained count after each counted
 * simulation.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.obj.WobjResult;

public interface RunMonitorListener extends IRunListener {
	public void worked(WobjResult pWobjCalibration, WobjResult pWobjValidation, int pNobjRun);
}
