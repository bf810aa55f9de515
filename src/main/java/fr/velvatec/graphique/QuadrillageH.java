/*
 * Draws one vertical line per position, at its horizontal-axis pixel, from the top to the bottom
 * of the drawing rectangle. It also works out the interval as the value span of the rectangle's
 * width divided by getNombre().
 */
package fr.velvatec.graphique;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Quadrillage horizontal.
 */
class QuadrillageH extends Quadrillage
{
	
	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Quadrillage#dessine(java.awt.Graphics, fr.velvatec.graphique.Axe, double[])
	 */
	protected void dessine(Graphics  g,Axe pAxeH,double[] pPositions)
	{
		g.setColor(fCouleur);
		Rectangle r=pAxeH.getRepere().getDrawingRectangle();
		int x,yMin=(int)r.getMinY(),yMax=(int)r.getMaxY();
		for(double pos:pPositions)
		{
			x=(int) pAxeH.valToPix(pos);
			g.drawLine(x,yMin,x,yMax);
		}
	}
	
	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#computeIntervalle(fr.velvatec.graphique.Axe)
	 */
	public double computeIntervalle(Axe pAxeH)
	{
		Rectangle r=pAxeH.getRepere().getDrawingRectangle();
		// abs makes axis direction irrelevant; e.g. columns mapping to 0 and 10 with getNombre()=5
		// give 2.
		return Math.abs(pAxeH.pixToVal((int) r.getMinX())-pAxeH.pixToVal((int) r.getMaxX()))/getNombre();
	}
}
