package fr.quanonor.karstmod.compute;

import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.WobjResult;
import fr.quanonor.karstmod.modele.obj.WobjValues;

import java.util.Arrays;
import java.util.List;

/**
 * Débit probable des simulations retenues : moyenne des débits simulés pondérée par leur WOBJ, avec
 * les enveloppes minimale et maximale. Le poids d'une simulation est son WOBJ de validation sur les
 * pas de temps des périodes de validation, son WOBJ de calibration partout ailleurs (périodes de
 * calibration, mise en route) ; un WOBJ négatif ou non fini compte pour 0. Les sommes sont cumulées au fil des ajouts, rien n'est stocké.
 */
public class ProbableDischarge {
	private final List<StageBounds> fValidationStages;
	private boolean[] fValidation;
	private double[] fSommePonderee;
	private double[] fSommePoids;
	private double[] fMin;
	private double[] fMax;

	public ProbableDischarge(List<StageBounds> pCalibrationStages, List<StageBounds> pValidationStages) {
		fValidationStages = pValidationStages;
	}

	/**
	 * Ajoute une simulation retenue. Appelé en parallèle par les tâches de calibration.
	 */
	public synchronized void add(double[] pQSim, WobjValues pWobjValues) {
		// The first simulation sets the step count. Later ones must be at least as long, and their
		// values past that length are ignored.
		if (fSommePonderee == null) {
			int n = pQSim.length;
			fValidation = stageMask(fValidationStages, n);
			fSommePonderee = new double[n];
			fSommePoids = new double[n];
			fMin = new double[n];
			fMax = new double[n];
			// Infinite starting values let the first value set each bound. Min and max include
			// every simulation, whatever its weight.
			Arrays.fill(fMin, Double.POSITIVE_INFINITY);
			Arrays.fill(fMax, Double.NEGATIVE_INFINITY);
		}
		double poidsCalibration = weight(pWobjValues.getCalibration());
		double poidsValidation = weight(pWobjValues.getValidation());
		for (int t = 0; t < fSommePonderee.length; t++) {
			double poids = fValidation[t] ? poidsValidation : poidsCalibration;
			fSommePonderee[t] += poids * pQSim[t];
			fSommePoids[t] += poids;
			fMin[t] = Math.min(fMin[t], pQSim[t]);
			fMax[t] = Math.max(fMax[t], pQSim[t]);
		}
	}

	/**
	 * @return le débit probable par pas de temps (NaN là où aucun poids n'est positif), null sans
	 * simulation.
	 */
	public synchronized double[] values() {
		if (fSommePonderee == null)
			return null;
		double[] res = new double[fSommePonderee.length];
		for (int t = 0; t < res.length; t++)
			res[t] = fSommePoids[t] > 0 ? fSommePonderee[t] / fSommePoids[t] : Double.NaN;
		return res;
	}

	public synchronized double[] getMinValues() {
		// Copies, so callers cannot alter the running bounds.
		return fMin == null ? null : fMin.clone();
	}

	public synchronized double[] getMaxValues() {
		return fMax == null ? null : fMax.clone();
	}

	static double weight(WobjResult pResult) {
		double res = pResult.getRes();
		// A NaN, infinite, zero or negative WOBJ gives 0. Otherwise the weight is the WOBJ itself.
		return Double.isFinite(res) && res > 0 ? res : 0;
	}

	/**
	 * Pas de temps couverts par les périodes, bornes incluses, limités à pLength.
	 */
	static boolean[] stageMask(List<StageBounds> pStages, int pLength) {
		boolean[] res = new boolean[pLength];
		for (StageBounds s : pStages)
			for (int t = Math.max(s.getDebut(), 0); t <= Math.min(s.getFin(), pLength - 1); t++)
				res[t] = true;
		return res;
	}
}
