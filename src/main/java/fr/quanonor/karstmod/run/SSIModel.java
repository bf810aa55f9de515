/*
 * A function of a parameter vector to be analysed for sensitivity.
 */
package fr.quanonor.karstmod.run;

public interface SSIModel {
	public int getNbParams();

	public double eval(double[] pParams);
}
