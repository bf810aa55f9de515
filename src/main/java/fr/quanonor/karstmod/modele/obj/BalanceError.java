/*
 * Scores simulated values by comparing their total with the observed total over the indices
 * selected by initIndicesAndConvert. init must run first, because it fixes fIndices and caches the
 * converted observed sum that computeValue divides by.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.StageBounds;

import java.util.List;

/**
 * Critère d'erreur de bilan : 1 - |somme simulée / somme observée - 1|.
 */
public class BalanceError extends AbstractObjectiveFunction {
	private double fSommeObs;

	public BalanceError(List<StageBounds> pPeriodes, Double pLow, Double pHigh,
			String pElementName, WobjDataConverter pConverter) {
		super(pPeriodes, pLow, pHigh, pElementName, pConverter, "BE");
			
		fName = Messages.getString("BalanceError.1") + labelForQminMax(fConverter.getVarnameConverter().convert(pElementName));
		fSimpleName = String.format("%s(%s)", Messages.getString("BalanceError.1"), fConverter.getVarnameConverter().convert(pElementName));
	}
	
	

	@Override
	public void init(double[] pValeursObservees, int pIOShift) {
		fIOShift = pIOShift;
		
		double[] conv = initIndicesAndConvert(pValeursObservees);
		
		fSommeObs = 0;
		for (int i : fIndices)
			fSommeObs += conv[i];
	}
	
	@Override
	public double computeValue(double[] pValeursSimulees) {
		IWobjDataConverter dataConverter = fConverter.getDataConverter();
		double somme = 0;
		double valeur;

		for (int i : fIndices) {
			valeur = dataConverter.convert(pValeursSimulees[i]);
			
			somme += valeur;
			// Once the running sum is NaN it stays NaN, so the loop stops at the first unusable
			// simulated value.
			if (Double.isNaN(somme))
				return Double.NaN;
		}

		// Example: observed sum 100 and simulated 90 give 1 - |0.9 - 1| = 0.9; simulated 110 also
		// gives 0.9, so excess and deficit weigh the same.
		return 1 - Math.abs( somme / fSommeObs - 1);
	}
}
