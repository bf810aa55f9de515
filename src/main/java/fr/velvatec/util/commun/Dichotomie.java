package fr.velvatec.util.commun;

import java.util.ArrayDeque;

/**
 * Parcours des indices de [min, max] par dichotomie : les deux extrémités, puis les milieux
 * successifs, niveau par niveau. skip() abandonne les sous-intervalles issus du dernier indice
 * rendu.
 */
public class Dichotomie
{
	private final int[] fExtremites;
	private int fNbExtremitesRendues;
	private final int fMin;
	private final int fMax;
	/** Intervalles [a, b] restant à parcourir, dont les bornes sont déjà rendues (b - a >= 2). */
	private final ArrayDeque<int[]> fIntervalles = new ArrayDeque<int[]>();
	/** Nombre d'intervalles ajoutés en fin de file par le dernier indice rendu. */
	private int fNbFils;

	/**
	 * Crée le parcours des indices de pMin à pMax compris.
	 *
	 * @param pMin premier indice
	 * @param pMax dernier indice
	 */
	public Dichotomie(int pMin, int pMax)
	{
		fMin = pMin;
		fMax = pMax;
		if (pMax < pMin)
			fExtremites = new int[0];
		else if (pMax == pMin)
			fExtremites = new int[] { pMin };
		else
			fExtremites = new int[] { pMin, pMax };
	}

	/**
	 * @return true s'il reste des indices à parcourir
	 */
	public boolean hasNext()
	{
		return fNbExtremitesRendues < fExtremites.length || !fIntervalles.isEmpty();
	}

	/**
	 * @return l'indice suivant
	 */
	public int next()
	{
		// Reset so that skip() drops only the intervals queued by this call.
		fNbFils = 0;
		if (fNbExtremitesRendues < fExtremites.length)
		{
			int indice = fExtremites[fNbExtremitesRendues++];
			// The interior is queued as the child of the last end point.
			if (fNbExtremitesRendues == fExtremites.length && fMax - fMin >= 2)
				ajoute(fMin, fMax);
			return indice;
		}
		int[] intervalle = fIntervalles.removeFirst();
		int a = intervalle[0];
		int b = intervalle[1];
		// a + (b - a) / 2 cannot overflow an int. Example: [0, 8] gives 4, then queues [0, 4] and
		// [4, 8].
		int m = a + (b - a) / 2;
		if (m - a >= 2)
			ajoute(a, m);
		if (b - m >= 2)
			ajoute(m, b);
		return m;
	}

	/**
	 * Abandonne les indices issus du dernier indice rendu.
	 */
	public void skip()
	{
		for (; fNbFils > 0; fNbFils--)
			fIntervalles.removeLast();
	}

	private void ajoute(int pA, int pB)
	{
		fIntervalles.addLast(new int[] { pA, pB });
		fNbFils++;
	}
}
