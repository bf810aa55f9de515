package fr.velvatec.util.commun;

import java.util.Arrays;

/**
 * Utilitaires mathématiques.
 *
 */
public class MathUtils
{
	private MathUtils()
	{
	}

	/**
	 * Calcule la médiane ; le tableau est trié sur place.
	 *
	 * @param pValues les valeurs
	 * @return la médiane (moyenne des deux valeurs centrales pour un nombre pair), NaN si vide
	 */
	public static double mediane(double[] pValues)
	{
		int n = pValues.length;
		if (n == 0)
			return Double.NaN;
		Arrays.sort(pValues);
		if (n % 2 == 1)
			return pValues[n / 2];
		// E.g. n = 4 averages the sorted elements 1 and 2; n = 5 returns element 2.
		return (pValues[n / 2 - 1] + pValues[n / 2]) / 2.0;
	}
}
