package fr.velvatec.util.commun;

/**
 * Bornes [min, max] d'un intervalle de valeurs. Aucun contrôle n'est fait : (+inf, -inf)
 * représente un intervalle vide.
 */
public class Bornes
{
	private final double fMin;
	private final double fMax;

	/**
	 * Crée les bornes.
	 *
	 * @param pMin borne inférieure
	 * @param pMax borne supérieure
	 */
	public Bornes(double pMin, double pMax)
	{
		fMin = pMin;
		fMax = pMax;
	}

	/**
	 * @return la borne inférieure
	 */
	public double getMin()
	{
		return fMin;
	}

	/**
	 * @return la borne supérieure
	 */
	public double getMax()
	{
		return fMax;
	}

	/**
	 * Retourne le plus petit intervalle contenant ces bornes et celles fournies.
	 *
	 * @param pAutre les autres bornes
	 * @return de nouvelles bornes
	 */
	public Bornes union(Bornes pAutre)
	{
		// Example: (+inf, -inf) union (2, 5) gives (2, 5), so the empty interval is a neutral
		// start. A NaN bound gives a NaN result.
		return new Bornes(Math.min(fMin, pAutre.fMin), Math.max(fMax, pAutre.fMax));
	}
}
