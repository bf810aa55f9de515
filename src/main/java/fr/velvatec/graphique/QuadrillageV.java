/*
 * Draws one horizontal line per position, at its vertical-axis pixel, across the whole drawing
 * rectangle width. It also works out the interval as the value span of the rectangle's height
 * divided by getNombre().
 */
package fr.velvatec.graphique;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Quadrillage vertical.
 */
class QuadrillageV extends Quadrillage
{
	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Quadrillage#dessine(java.awt.Graphics, fr.velvatec.graphique.Axe, double[])
	 */
	public void dessine(Graphics g,Axe pAxeV,double[] pPositions)
	{
		g.setColor(fCouleur);
		Rectangle r=pAxeV.getRepere().getDrawingRectangle();
		int y,xMin=(int)r.getMinX(),xMax=(int)r.getMaxX();
		for(double pos:pPositions)
		{
			y=(int) pAxeV.valToPix(pos);
			g.drawLine(xMin,y,xMax,y);
		}
	}
	
	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#computeIntervalle(fr.velvatec.graphique.Axe)
	 */
	public double computeIntervalle(Axe pAxeV)
	{
		Rectangle r=pAxeV.getRepere().getDrawingRectangle();
		// Screen y grows downward, so abs is needed; e.g. rows mapping to 100 and 0 with
		// getNombre()=4 give 25.
		return Math.abs(pAxeV.pixToVal((int) r.getMinY())-pAxeV.pixToVal((int) r.getMaxY()))/getNombre();
	}
}
