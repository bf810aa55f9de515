/*
 * Receives the number of finished samples after each one.
 */
package fr.quanonor.karstmod.run;

public interface SSIMonitorListener extends IRunListener {
	void worked(int pNbRun);
}
