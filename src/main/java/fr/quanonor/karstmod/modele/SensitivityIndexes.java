/*
 * Holds an immutable pair of sensitivity indices, the S index and the St index.
 */
package fr.quanonor.karstmod.modele;

public class SensitivityIndexes {
	private final double fS;
	private final double fSt;

	public SensitivityIndexes(double pS, double pSt) {
		fS = pS;
		fSt = pSt;
	}

	public double getS() {
		return fS;
	}

	public double getSt() {
		return fSt;
	}
}
