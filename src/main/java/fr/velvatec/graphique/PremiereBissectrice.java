/*
 * Draws the line y = x over the drawing rectangle: each pixel column is turned into a value by the
 * horizontal axis, and that value is turned back into a pixel row by the vertical axis. The min
 * and max it reports are reversed, so they put no limit on the y range, and its legend is a
 * horizontal stroke.
 */
package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Une ligne en forme de 1ère bissectrice.
 */
public class PremiereBissectrice extends Fond
{
	/**
	 * @see Fond#Fond(String)
	 */
	public PremiereBissectrice(String pNom)
	{
		super(pNom);
		fFillColor=Color.gray;
		fColor=Color.gray;
	}
	
	/*
	 * Dessiner la ligne.
	 *  
	 * @see Fond#dessine(Graphics, Repere)
	 */
	public void dessine(Graphics pG,Repere pRepere)
	{
		if(!fVisible) return;

		Axe axeH=pRepere.getAxeH();
		Axe axeV=pRepere.getAxeV();

		int x1,y;
		double x,val;
		int xMin,xMax;
		GeneralPath polyline;

		xMin=(int) pRepere.getDrawingRectangle().getMinX();
		xMax=(int) pRepere.getDrawingRectangle().getMaxX();
		polyline=new GeneralPath();
		Rectangle r = pG.getClipBounds();
		// Limits drawing to the plot area, intersected with any clip already set; the old clip is
		// restored once the line is drawn.
		pG.setClip(r==null ? pRepere.getDrawingRectangle() : r.intersection(pRepere.getDrawingRectangle()));
		pG.setColor(fColor);
		x1=xMin;
		val=axeH.pixToVal(x1);
		// Feeding the x value into the vertical axis gives y = x in data space.
		y=(int) axeV.valToPix(val);
		polyline.moveTo((float) x1,(float) y);
		// Begins one column after the moveTo point and adds one vertex for each pixel column up to
		// xMax inclusive.
		for(x1++;x1<=xMax;x1++)
		{
			val=axeH.pixToVal(x1);
			y=(int) axeV.valToPix(val);
			polyline.lineTo((float) x1,(float) y);
		}
		((Graphics2D)pG).draw(polyline);
		pG.setClip(r);
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Serie#getYMax()
	 */
	public double getYMax()
	{
		// Returning the lowest double here (and the highest in getYMin) makes any max/min
		// comparison with real data ignore this line.
		return -Double.MAX_VALUE;
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Serie#getYMin()
	 */
	public double getYMin()
	{
		return Double.MAX_VALUE;
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Fond#dessineLegende(java.awt.Graphics2D, int, int)
	 */
	public void dessineLegende(Graphics2D pGraphics2d,int pWidth,int pHeight)
	{
		pGraphics2d.setColor(getColor());
		pGraphics2d.drawLine(0,pHeight/2,pWidth,pHeight/2);
		
	}
}
