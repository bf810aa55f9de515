package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.StageBounds;

import java.util.List;

/**
 * Critère de Kling-Gupta (2009) : 1 - racine((r - 1)² + (alpha - 1)² + (beta - 1)²), avec r la
 * corrélation, alpha = écart-type simulé / écart-type observé et beta = moyenne simulée / moyenne
 * observée.
 */
public class KGE extends AbstractObjectiveFunction {
	private double[] fObs;
	private double fMoyenneObs;
	private double fEcartTypeObs;

	public KGE(List<StageBounds> pPeriodes, Double pLow, Double pHigh,
			String pElementName, WobjDataConverter pConverter) {
		super(pPeriodes, pLow, pHigh, pElementName, pConverter, "KGE");

		fName = "KGE" + labelForQminMax(fConverter.getVarnameConverter().convert(pElementName));
		fSimpleName = String.format("%s(%s)", "KGE", fConverter.getVarnameConverter().convert(pElementName));
	}

	@Override
	public void init(double[] pValeursObservees, int pIOShift) {
		// init must run before computeValue, which reads the indices and the observed moments set
		// here.
		fIOShift = pIOShift;

		fObs = initIndicesAndConvert(pValeursObservees);

		fMoyenneObs = 0;
		for (int i : fIndices)
			fMoyenneObs += fObs[i];
		// These are population moments, dividing by n. Empty indices give NaN.
		fMoyenneObs /= fIndices.length;

		double variance = 0;
		for (int i : fIndices)
			variance += (fObs[i] - fMoyenneObs) * (fObs[i] - fMoyenneObs);
		fEcartTypeObs = Math.sqrt(variance / fIndices.length);
	}

	@Override
	public double computeValue(double[] pValeursSimulees) {
		IWobjDataConverter dataConverter = fConverter.getDataConverter();
		int n = fIndices.length;
		double[] sim = new double[n];
		double moyenneSim = 0;

		for (int k = 0; k < n; k++) {
			sim[k] = dataConverter.convert(pValeursSimulees[fIndices[k]]);
			moyenneSim += sim[k];
			// A NaN converted value, or infinities of opposite signs, stops the loop with NaN.
			if (Double.isNaN(moyenneSim))
				return Double.NaN;
		}
		moyenneSim /= n;

		double varianceSim = 0;
		double covariance = 0;
		for (int k = 0; k < n; k++) {
			double ecartSim = sim[k] - moyenneSim;
			varianceSim += ecartSim * ecartSim;
			covariance += ecartSim * (fObs[fIndices[k]] - fMoyenneObs);
		}
		double ecartTypeSim = Math.sqrt(varianceSim / n);

		// Population moments on both sides, so the 1/n factors cancel in r and alpha. A constant
		// simulated or observed series yields NaN.
		double r = covariance / n / (ecartTypeSim * fEcartTypeObs);
		double alpha = ecartTypeSim / fEcartTypeObs;
		// A zero observed mean gives an infinite or NaN beta.
		double beta = moyenneSim / fMoyenneObs;

		// Example: r 0.9, alpha 1.2 and beta 1 give 1 - sqrt(0.01 + 0.04) ≈ 0.776. A perfect fit
		// gives 1.
		return 1 - Math.sqrt((r - 1) * (r - 1) + (alpha - 1) * (alpha - 1) + (beta - 1) * (beta - 1));
	}
}
