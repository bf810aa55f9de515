package fr.quanonor.karstmod.run;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Quantiles de la loi normale centrée réduite.
 */
public final class QNorm {
	private static final NormalDistribution NORMALE = new NormalDistribution(null, 0, 1);

	private QNorm() {
	}

	/**
	 * Inverse de la fonction de répartition, élément par élément ; par exemple 0.95 donne 1.645.
	 */
	public static double[] compute(double[] pProbas) {
		double[] res = new double[pProbas.length];
		for (int i = 0; i < res.length; i++)
			res[i] = NORMALE.inverseCumulativeProbability(pProbas[i]);
		return res;
	}
}
