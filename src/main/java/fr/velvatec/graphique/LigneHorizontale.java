package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Trace une ligne afin de mettre en Èvidence une valeur particuliËre sur l'axe vertical. Cette ligne est trace
 * entiËrement en fonction de la taille du rectangle de trÈs d'un graphique. Cela fait un tout.
 * Cette ligne prÈsente donc les caractÈristiques du fond du graphique. Ceci implique que l'on peut changer son emplacement.
 */
public class LigneHorizontale extends Fond {

	/** Valeur sur l'axe vertical */
	private double fY;

	/**
	 * Cree une ligne horizontale.
	 * 
	 * @param pNom
	 *            le nom de la ligne
	 * @param pY
	 *            la valeur sur l'axe vertical
	 */
	public LigneHorizontale(final String pNom, final double pY) {
		super(pNom);
		fY = pY;
	}

	/**
	 * Dessine la ligne.
	 * 
	 * @param g
	 *            contexte graphique
	 * @param pRepere
	 *            le repËre
	 */
	@Override
	public void dessine(final Graphics g, final Repere pRepere) {

		// A hidden line draws nothing and leaves the colour unchanged.
		if (!fVisible) {
			return;
		}

		final Axe axeV = pRepere.getAxeV();

		// coordonne axe vertical
		final int y = (int) axeV.valToPix(fY);

		// sauve couleur
		final Color oldColor = g.getColor(); // sauve couleur

		g.setColor(fColor);

		// The line runs the full width of the drawing rectangle, so it follows the plot size and
		// not the axis range.
		g.drawLine((int) pRepere.getDrawingRectangle().getMinX(), y, (int) pRepere.getDrawingRectangle().getMaxX(), y);

		g.setColor(oldColor); // restitue couleur
	}

	/**
	 * @return la valeur sur l'axe vertical
	 */
	public double getY() {
		return fY;
	}

	/**
	 * @param pY
	 *            la nouvelle valeur sur l'axe vertical
	 */
	public void setY(final double pY) {
		fY = pY;
	}

    @Override
    public double getYMax() {
        // The extreme values are reversed (max is very negative, min is very positive), so the
        // line never widens the vertical range when bounds are combined.
        return -Double.MAX_VALUE;
    }
    
    @Override
    public double getYMin() {
        return Double.MAX_VALUE;
    }
    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getColor());
        // The legend sample is always a horizontal stroke across the middle of the box.
        pGraphics2d.drawLine(0, pHeight / 2, pWidth, pHeight / 2);
    }
}
