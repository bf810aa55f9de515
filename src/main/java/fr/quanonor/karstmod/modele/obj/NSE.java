package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.StageBounds;

import java.util.List;

/**
 * Critère de Nash-Sutcliffe : 1 - somme (s - o)² / somme (o - moyenne obs)².
 */
public class NSE extends AbstractObjectiveFunction {
	private double[] fObs;
	private double fSommeEcartsObs;

	public NSE(List<StageBounds> pPeriodes, Double pLow, Double pHigh,
			String pElementName, WobjDataConverter pConverter) {
		super(pPeriodes, pLow, pHigh, pElementName, pConverter, "NSE");

		fName = "NSE" + labelForQminMax(fConverter.getVarnameConverter().convert(pElementName));
		fSimpleName = String.format("%s(%s)", "NSE", fConverter.getVarnameConverter().convert(pElementName));
	}

	@Override
	public void init(double[] pValeursObservees, int pIOShift) {
		// init must run before computeValue, which uses the observed spread computed here.
		fIOShift = pIOShift;

		fObs = initIndicesAndConvert(pValeursObservees);

		double moyenne = 0;
		for (int i : fIndices)
			moyenne += fObs[i];
		moyenne /= fIndices.length;

		fSommeEcartsObs = 0;
		for (int i : fIndices)
			fSommeEcartsObs += (fObs[i] - moyenne) * (fObs[i] - moyenne);
	}

	@Override
	public double computeValue(double[] pValeursSimulees) {
		IWobjDataConverter dataConverter = fConverter.getDataConverter();
		// A perfect fit gives 1 and simulating the observed mean gives 0. There is no lower bound.
		double somme = 0;
		double ecart;

		for (int i : fIndices) {
			ecart = dataConverter.convert(pValeursSimulees[i]) - fObs[i];
			somme += ecart * ecart;
			// Stops at the first NaN sum, so a single NaN simulated value gives NaN.
			if (Double.isNaN(somme))
				return Double.NaN;
		}

		// Example: squared errors summing to 10 against an observed spread of 40 gives 0.75. A
		// constant observed series yields infinity or NaN.
		return 1 - somme / fSommeEcartsObs;
	}
}
