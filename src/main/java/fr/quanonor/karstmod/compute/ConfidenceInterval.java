package fr.quanonor.karstmod.compute;

import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.WobjValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Intervalle de confiance des débits simulés retenus (type GLUE). Toutes les simulations sont
 * conservées ; {@link #compute(int, double, double)} construit, à chaque pas de temps, la fonction de
 * répartition des débits pondérés par le WOBJ (mêmes poids que {@link ProbableDischarge}) sur un
 * histogramme de n classes, et en lit les quantiles bas et haut.
 */
public class ConfidenceInterval {
	private final List<StageBounds> fValidationStages;
	private final List<double[]> fSorties = new ArrayList<>();
	private final List<double[]> fPoids = new ArrayList<>();
	private double[] fBas;
	private double[] fHaut;

	public ConfidenceInterval(List<StageBounds> pCalibrationStages, List<StageBounds> pValidationStages) {
		fValidationStages = pValidationStages;
	}

	/**
	 * Ajoute une simulation retenue. Appelé en parallèle par les tâches de calibration.
	 */
	public synchronized void addOutput(double[] pQSim, WobjValues pWobjValues) {
		// The array is kept, not copied, so the caller must not change it afterwards.
		fSorties.add(pQSim);
		// Column 0 holds the calibration weight and column 1 the validation weight. compute()
		// picks one of them per step.
		fPoids.add(new double[] {
				ProbableDischarge.weight(pWobjValues.getCalibration()),
				ProbableDischarge.weight(pWobjValues.getValidation())});
	}

	public synchronized int size() {
		return fSorties.size();
	}

	public synchronized boolean isEmpty() {
		return fSorties.isEmpty();
	}

	/**
	 * Calcule les bornes de l'intervalle.
	 *
	 * @param pNbClasses nombre de classes de l'histogramme des débits d'un pas de temps, entre le
	 * minimum et le maximum simulés à ce pas de temps ; le quantile est interpolé linéairement dans
	 * sa classe.
	 * @param pBas probabilité du quantile bas, par exemple 0.05.
	 * @param pHaut probabilité du quantile haut, par exemple 0.95.
	 */
	public synchronized void compute(int pNbClasses, double pBas, double pHaut) {
		// Needs at least one output. The first output's length sets the step count, so every
		// output must be at least that long.
		int n = fSorties.get(0).length;
		boolean[] validation = ProbableDischarge.stageMask(fValidationStages, n);
		fBas = new double[n];
		fHaut = new double[n];
		double[] classes = new double[pNbClasses];

		for (int t = 0; t < n; t++) {
			int colonne = validation[t] ? 1 : 0;
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			for (int k = 0; k < fSorties.size(); k++) {
				// Only simulations with a positive weight set the range, so zero-weight ones never
				// widen the band.
				if (fPoids.get(k)[colonne] > 0) {
					min = Math.min(min, fSorties.get(k)[t]);
					max = Math.max(max, fSorties.get(k)[t]);
				}
			}
			// No positive weight: no band at this step.
			if (min > max) {
				fBas[t] = Double.NaN;
				fHaut[t] = Double.NaN;
				continue;
			}
			// When all values are equal, the band is that value, and a zero class width is never
			// used.
			if (min == max) {
				fBas[t] = min;
				fHaut[t] = max;
				continue;
			}

			// Example: min 2, max 12 and 10 classes give a width of 1.
			double largeur = (max - min) / pNbClasses;
			Arrays.fill(classes, 0);
			double total = 0;
			for (int k = 0; k < fSorties.size(); k++) {
				double poids = fPoids.get(k)[colonne];
				if (poids > 0) {
					// The maximum would land in class pNbClasses, so it is clamped into the last
					// class. With the numbers above, 12 gives index 10, clamped to 9.
					int c = Math.min((int) ((fSorties.get(k)[t] - min) / largeur), pNbClasses - 1);
					classes[c] += poids;
					total += poids;
				}
			}
			fBas[t] = quantile(classes, total, pBas, min, largeur);
			fHaut[t] = quantile(classes, total, pHaut, min, largeur);
		}
	}

	/**
	 * Example: 10 classes of width 1 from 0, with 40 % of the weight in the first class and 60 % in
	 * the second: the 0.05 quantile is 0.125, the 0.95 quantile 1.917.
	 */
	private static double quantile(double[] pClasses, double pTotal, double pProba, double pMin, double pLargeur) {
		double cible = pProba * pTotal;
		double cumul = 0;
		for (int c = 0; c < pClasses.length; c++) {
			// Empty classes are skipped, so the interpolation never divides by zero.
			if (pClasses[c] > 0 && cumul + pClasses[c] >= cible)
				return pMin + (c + (cible - cumul) / pClasses[c]) * pLargeur;
			cumul += pClasses[c];
		}
		// Reached when the target exceeds the cumulated weight, for example pProba above 1. The
		// result is the step maximum.
		return pMin + pClasses.length * pLargeur;
	}

	/**
	 * @return le quantile bas par pas de temps, null avant {@link #compute(int, double, double)}.
	 */
	public synchronized double[] getBas() {
		// Returns the internal array itself, not a copy.
		return fBas;
	}

	/**
	 * @return le quantile haut par pas de temps, null avant {@link #compute(int, double, double)}.
	 */
	public synchronized double[] getHaut() {
		return fHaut;
	}
}
