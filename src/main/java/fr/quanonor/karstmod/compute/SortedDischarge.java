package fr.quanonor.karstmod.compute;

import fr.quanonor.karstmod.run.QNorm;

import java.util.Arrays;

/**
 * Débits classés : les débits valides triés par ordre croissant, chacun avec sa fréquence au non
 * dépassement p = i / (n + 1) portée sur l'échelle de probabilité gaussienne de
 * {@link SortedDischargeFormatter}, soit qnorm((1 + p) / 2). Les valeurs manquantes (NaN, infinies)
 * sont écartées.
 */
public class SortedDischarge {
	private final double[] fDischarges;
	private final double[] fValues;
	private final boolean fValuesMissing;

	public SortedDischarge(double[] pDischarges) {
		fDischarges = Arrays.stream(pDischarges).filter(Double::isFinite).sorted().toArray();
		// True as soon as at least one NaN or infinite value was dropped.
		fValuesMissing = fDischarges.length < pDischarges.length;

		int n = fDischarges.length;
		double[] probas = new double[n];
		for (int i = 0; i < n; i++)
			probas[i] = (1 + (i + 1) / (n + 1.)) / 2;
		fValues = QNorm.compute(probas);
	}

	public boolean isValuesMissing() {
		return fValuesMissing;
	}

	public int size() {
		return fDischarges.length;
	}

	public double discharge(int pIndex) {
		return fDischarges[pIndex];
	}

	public double value(int pIndex) {
		return fValues[pIndex];
	}
}
