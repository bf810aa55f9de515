/*
 * Wraps a `double` array as a fixed `Vecteur`. The constructor gives it its contents and element
 * count. Every mutating method overridden here throws `UnsupportedOperationException`, so callers
 * can only read it through inherited methods.
 */
package fr.velvatec.util.commun;

/**
 * Classe representant un vecteur de double non modifiable.
 * 
 */
public class UnmodifiableVector extends Vecteur
{

	/**
	 * Constructeur à partir d un tableau de double.
	 */
	public UnmodifiableVector (final double[] pValues)
	{
		// The given array is kept, not copied, so later writes to it by the caller show through
		// this vector; null gives an empty vector.
		this.fContenu  = pValues == null ? new double[0] : pValues;
		// The element count is the full array length, so a ten-element array gives a ten-element
		// vector.
		this.fNbElements = this.fContenu.length;
	}

	@Override
	public void ajuster (final int pNbElement)
	{
		// Each mutator throws at once without touching the contents, even for arguments that would
		// change nothing.
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajouter (final Vecteur data)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajouter (final Vecteur tab, final int debut)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajouter (final Vecteur tab, final int debut, final int pNbElements)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajouter (final double d)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajouter (final double[] d, final int pDebut)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajouter (final double[] d, final int pDebut, final int pNbElements)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajouter (final double[] d)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void supprime (final int i)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear ()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void set (final int i, final double d)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void multiplie (final double pCoef)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void translate (final double pValeur)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void cumulGlissant (final int pFenetre)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajusterCapacite (final int pNbElement)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void log10 ()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void truncate (final int pIndice)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setShift (final int pShift)
	{
		throw new UnsupportedOperationException();
	}

}
