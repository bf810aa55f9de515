package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Trace une ligne afin de mettre en ÈvidÈned une valeur particuliËre sur l'axe horizontale. Cette ligne est tracÈe
 * entiËrement en fonction de la taille du rectangle de trÈs d'un graphique. Cela fait un tout.
 * Cette ligne prÈsente donc les caractÈristiques du fond du graphique. Ceci implique que l'on peut changer son emplacement.
 */
public class LigneVerticale extends Fond {

	/** Valeur sur l'axe horizontqle */
	private double fX;
	
	/**
	 * Cree une ligne verticale.
	 * 
	 * @param pNom
	 *            le nom de la ligne
	 * @param pX
	 *            la valeur sur l'axe horizontqle
     */
	public LigneVerticale(final String pNom, final double pX) {
		super (pNom);
		fX = pX;
	}

    /**
     * Dessine la ligne.
     * 
     * @param g
     *          contexte graphique
     * @param pRepere
     *          le repËre 
     */
	@Override
	public void dessine(final Graphics g,final Repere pRepere) 
	{
		
		// A hidden line draws nothing and leaves the colour unchanged.
		if (!fVisible)
			return;
		
		final Axe axeH = pRepere.getAxeH();
		
		// coordonnÈe axe horizontal
		final int x = (int)axeH.valToPix(fX);

		// sauve couleur		
		final Color oldColor = g.getColor(); //sauve couleur
		
		g.setColor(fColor);
		
		// The line runs from the top to the bottom of the drawing rectangle, whatever the vertical
		// axis range.
		g.drawLine(
				x, 
				(int)pRepere.getDrawingRectangle().getMinY(), 
				x, 
				(int)pRepere.getDrawingRectangle().getMaxY());

		g.setColor(oldColor); //restitue couleur
	}

	/**
	 * @return la valeur sur l'axe horizontale.
	 */
	public double getX() {
		return fX;
	}

	/**
	 * @param pX la nouvelle valeur sur l'axe horizontal
	 */
	public void setX(final double pX) {
		fX = pX;
	}

    @Override
    public double getYMax() {
        // The extreme values are reversed, so this line never widens the vertical range when
        // bounds are combined.
        return -Double.MAX_VALUE;
    }

    @Override
    public double getYMin() {
        return Double.MAX_VALUE;
    }

    @Override
    public void dessineLegende( final Graphics2D pGraphics2d, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getColor());
        // The legend is drawn horizontally, the same as for the horizontal line.
        pGraphics2d.drawLine(0, pHeight / 2, pWidth, pHeight / 2);
    }
}
