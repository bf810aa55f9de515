/*
 * Scores simulated values against observations with volumetric efficiency; init must run before
 * computeValue, because computeValue reads the converted observations in fObs and their sum in
 * fSommeObs, which init sets, and both methods walk the same fIndices so each simulated value is
 * paired with the observation at its index.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.StageBounds;

import java.util.List;

/**
 * Critère d'efficience volumétrique : 1 - somme |s - o| / somme o.
 */
public class VE extends AbstractObjectiveFunction {
	private double[] fObs;
	private double fSommeObs;

	public VE(List<StageBounds> pPeriodes, Double pLow, Double pHigh,
			String pElementName, WobjDataConverter pConverter) {
		super(pPeriodes, pLow, pHigh, pElementName, pConverter, "VE");

		fName = "VE" + labelForQminMax(fConverter.getVarnameConverter().convert(pElementName));
		fSimpleName = String.format("%s(%s)", "VE", fConverter.getVarnameConverter().convert(pElementName));
	}

	@Override
	public void init(double[] pValeursObservees, int pIOShift) {
		fIOShift = pIOShift;

		fObs = initIndicesAndConvert(pValeursObservees);

		// Reset first, so calling init again with new observations does not add to the previous
		// sum.
		fSommeObs = 0;
		for (int i : fIndices)
			fSommeObs += fObs[i];
	}

	@Override
	public double computeValue(double[] pValeursSimulees) {
		IWobjDataConverter dataConverter = fConverter.getDataConverter();
		double somme = 0;

		for (int i : fIndices) {
			somme += Math.abs(dataConverter.convert(pValeursSimulees[i]) - fObs[i]);
			// A NaN sum stays NaN, so the loop stops at the first one instead of converting the
			// remaining values.
			if (Double.isNaN(somme))
				return Double.NaN;
		}

		// Example: absolute errors summing to 20 against an observed sum of 100 gives 0.8.
		return 1 - somme / fSommeObs;
	}
}
