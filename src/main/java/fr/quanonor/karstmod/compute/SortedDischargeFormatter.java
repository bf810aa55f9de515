package fr.quanonor.karstmod.compute;

import fr.velvatec.graphique.formatter.IFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Axe de probabilité des débits classés : une position y est le quantile qnorm((1 + p) / 2) de la
 * probabilité p, affichée en pourcentage (0.9 est affiché "90").
 */
public class SortedDischargeFormatter implements IFormatter {
	private static final NormalDistribution NORMALE = new NormalDistribution(null, 0, 1);
	/**
	 * English symbols keep the dot as decimal separator, whatever the default locale.
	 */
	private final DecimalFormat fFormat = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.ENGLISH));
	private final DecimalFormat fFormatPrecis = new DecimalFormat("0.#####", new DecimalFormatSymbols(Locale.ENGLISH));

	@Override
	public String[] format(double[] pValues) {
		String[] res = new String[pValues.length];
		for (int i = 0; i < res.length; i++)
			res[i] = format(pValues[i]);
		return res;
	}

	@Override
	public String format(double pValue) {
		return fFormat.format(percent(pValue));
	}

	@Override
	public String formatPrecis(double pValue) {
		return fFormatPrecis.format(percent(pValue));
	}

	/**
	 * Position sur l'axe de la probabilité pValue (fraction), par exemple 0.9 donne 1.645.
	 */
	@Override
	public double valueFor(double pValue) {
		// pValue 0 gives 0 and pValue 1 gives infinity. This is the inverse of percent().
		return NORMALE.inverseCumulativeProbability((1 + pValue) / 2);
	}

	private static double percent(double pPosition) {
		// Example: position 1.645 gives 100 × (2 × 0.95 − 1) = 90. Negative positions give
		// negative percentages.
		return 100 * (2 * NORMALE.cumulativeProbability(pPosition) - 1);
	}
}
