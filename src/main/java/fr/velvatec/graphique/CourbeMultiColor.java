/*
 * Draws a curve in which each segment gets its own color, taken from the list given to setColors
 * and looked up by point index. Only points near the visible abscissa window are drawn.
 */
package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class CourbeMultiColor extends Courbe {
		
	private List<Color> fColors = new ArrayList<Color>();

	
	public CourbeMultiColor(String pNom, double pXMin, double pDx) {
		super(pNom, pXMin, pDx);
	}


	public void setColors(List<Color> pColors) {
		fColors = pColors;
	}


	@Override
	public Color getCouleur(int pIndiceValeur) {
		return fColors.get(pIndiceValeur);
	}

	@Override
	public void dessine(Graphics g, double pXMin, double pXMax, int pPasAffichage) {
		if (!isVisible() || size()<2 || fRepere==null) {
			return;
		} 
		
		Axe axeH= fRepere.getAxeH();
		Axe axeV=fRepere.getAxeV();
		// The index window adds one point of margin before and two after. For example, xMin=0,
		// dx=0.5, pXMin=2 and pXMax=4 give i0=3 and i1=10, then clamped to 0 and size().
		int i0 = Math.max(0, (int)((pXMin - getXMin()) / getDx()) -1);
		int i1 = Math.min(size(), (int)((pXMax - getXMin()) / getDx()) + 2);
		
		// The starting point is taken at i0, capped to the last point so getX stays in range
		// when the window starts past the end.
		int i=Math.min(i0, size()-1);
		double x0 = axeH.valToPix(getX(i));
		double y0 = axeV.valToPix(getY(i));
		
		
		for (int j = i0 + pPasAffichage; j < i1; j += pPasAffichage) {
		    double x = axeH.valToPix(getX(j));
		    double y = axeV.valToPix(getY(j));
		    
		    // Segments with a non-finite pixel ordinate at either end are skipped. The start point
		    // still moves on, so the next segment begins there.
		    if (Double.isFinite(y) && Double.isFinite(y0)) {
		    	// The segment ending at point j takes color j, so the color list needs an entry
		    	// for every index reached.
		    	g.setColor(fColors.get(j));
		    	g.drawLine((int) x0, (int) y0, (int) x, (int) y);
		    }
			x0 = x;
			y0 = y;

		}
	}
	

	
	
}
