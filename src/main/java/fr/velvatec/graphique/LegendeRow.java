package fr.velvatec.graphique;

import java.awt.Rectangle;

/**
 * Couples the screen area of one legend line with its series, so mouse events can be matched to
 * the series under the pointer.
 */
public class LegendeRow
{

	private final Rectangle fBounds;

	private final Serie fSerie;

	/**
	 * @param pBounds
	 * @param pSerie
	 */
	public LegendeRow(final Rectangle pBounds, final Serie pSerie)
	{
		fBounds = pBounds;
		fSerie = pSerie;
	}

	/**
	 * @return the Bounds.
	 */
	public Rectangle getBounds()
	{
		return fBounds;
	}

	/**
	 * @return the Serie.
	 */
	public Serie getSerie()
	{
		return fSerie;
	}
}
