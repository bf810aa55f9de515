/*
 * Computes a symmetric confidence interval for the two indices by taking order statistics of their
 * sampled values.
 */
package fr.quanonor.karstmod.modele;

import java.util.Arrays;

public class SensitivityIndexesConfidenceInterval {
	private final double fS5;
	private final double fSt5;
	private final double fS95;
	private final double fSt95;

	public SensitivityIndexesConfidenceInterval(int pPercent, double[] pSb, double[] pStb) {
		// With 100 samples and pPercent 5, i0 = 5 and i1 = 94. Both arrays are sorted in place and
		// read at the same positions, so pStb needs at least as many entries as pSb.
		int i0 = (int) (pSb.length * pPercent / 100.0);
		int i1 = pSb.length - i0 - 1;
		Arrays.sort(pSb);
		Arrays.sort(pStb);
		fS5 = pSb[i0];
		fS95 = pSb[i1];
		fSt5 = pStb[i0];
		fSt95 = pStb[i1];
	}

	public double getS5() {
		return fS5;
	}

	public double getSt5() {
		return fSt5;
	}

	public double getS95() {
		return fS95;
	}

	public double getSt95() {
		return fSt95;
	}

}
