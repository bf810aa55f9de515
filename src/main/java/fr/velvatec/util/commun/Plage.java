package fr.velvatec.util.commun;

/**
 * Plage d'indices [indiceMin, indiceMax]. Aucun contrôle n'est fait : une plage inversée
 * (début après la fin) ou Integer.MIN_VALUE..Integer.MAX_VALUE sont admises.
 */
public class Plage implements Comparable<Plage>
{
	private final int fIndiceMin;
	private final int fIndiceMax;

	/**
	 * Crée une plage.
	 *
	 * @param pIndiceMin indice de début
	 * @param pIndiceMax indice de fin
	 */
	public Plage(int pIndiceMin, int pIndiceMax)
	{
		fIndiceMin = pIndiceMin;
		fIndiceMax = pIndiceMax;
	}

	/**
	 * @return l'indice de début
	 */
	public int getIndiceMin()
	{
		return fIndiceMin;
	}

	/**
	 * @return l'indice de fin
	 */
	public int getIndiceMax()
	{
		return fIndiceMax;
	}

	/**
	 * @return le nombre d'indices de la plage, bornes comprises (max - min + 1)
	 */
	public int length()
	{
		// An inverted range gives zero or less, e.g. [5, 3] gives -1;
		// Integer.MIN_VALUE..Integer.MAX_VALUE overflows to 0.
		return fIndiceMax - fIndiceMin + 1;
	}

	/**
	 * Ordre naturel : par indice de début, puis par indice de fin.
	 */
	@Override
	public int compareTo(Plage pPlage)
	{
		// Integer.compare, not a subtraction, so bounds near the int limits still order correctly.
		int res = Integer.compare(fIndiceMin, pPlage.fIndiceMin);
		if (res == 0)
			res = Integer.compare(fIndiceMax, pPlage.fIndiceMax);
		return res;
	}

	@Override
	public int hashCode()
	{
		// Uses both bounds, as equals does; an overflow here only wraps.
		return 31 * fIndiceMin + fIndiceMax;
	}

	@Override
	public boolean equals(Object pObj)
	{
		if (this == pObj)
			return true;
		if (!(pObj instanceof Plage))
			return false;
		Plage autre = (Plage) pObj;
		return fIndiceMin == autre.fIndiceMin && fIndiceMax == autre.fIndiceMax;
	}

	@Override
	public String toString()
	{
		return "[" + fIndiceMin + ", " + fIndiceMax + "]";
	}
}
