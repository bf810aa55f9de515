package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Points composant une sÈrie. Ce points contient la valeur sur l'axe horizontal et la valeur sur l'axe vertical (les indice de
 * l'axe).
 * 
 */
public class PointCourbeRafale extends PointGraphique {

	/** La rafale de points */
	private final double[] fRafale;

	/** Intervalle en X entre les points de la rafale */
	private final double fDx;

	/**
	 * Crée un nouveau point à partir d'une rafale de valeurs.
	 *
     * @param pX
	 *            l'abcisse du point
     * @param pY
	 *            les ordonnées de la rafale
     * @param pDx
	 *            l'intervalle en X entre les points de de la rafale
	 */
	public PointCourbeRafale(final double pX, final double[] pY, final double pDx) {
		// The point's Y is the first value of the burst, so pY must be non-empty.
		super(pX, pY[0]);
		// The array is kept by reference and not copied, so later changes to it show in the
		// drawing.
		fRafale = pY;
		fDx = pDx;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public void dessine(final Graphics g, final Repere pRepere) {
		g.setColor(fCouleur);
		double x1, y1;
		final Axe axeH = pRepere.getAxeH();
		final Axe axeV = pRepere.getAxeV();
		double x0 = axeH.valToPix(getX());
		double y0 = axeV.valToPix(fRafale[0]);
		// Value k sits at X + k×fDx. With X=5 and fDx=0.5, the third value (k=2) is at 6.
		for (int k = 1; k < fRafale.length; ++k) {
			// A small cross marks each finite value. Joining segments are drawn even toward a
			// non-finite pixel.
			if (java.lang.Double.isFinite(y0)) {
				g.drawLine((int) x0 - 2, (int) y0, (int) x0 + 2, (int) y0);
				g.drawLine((int) x0, (int) y0 - 2, (int) x0, (int) y0 + 2);
			}
			x1 = axeH.valToPix(getX() + k * fDx);
			y1 = axeV.valToPix(fRafale[k]);
			g.drawLine((int) x0, (int) y0, (int) x1, (int) y1);
			x0 = x1;
			y0 = y1;
		}
		if (java.lang.Double.isFinite(y0)) {
			g.drawLine((int) x0 - 2, (int) y0, (int) x0 + 2, (int) y0);
			g.drawLine((int) x0, (int) y0 - 2, (int) x0, (int) y0 + 2);
		}
	}

	public double getYMin() {
		return Utilitaire.getMin(fRafale);
	}

	public double getYMax() {
		return Utilitaire.getMax(fRafale);
	}

	@Override
	public int getDiametre() {
		// Inutilisée
		return 0;
	}

	@Override
	public void setDiametre(final int pDiametre) {
		// Inutilisée
	}

	@Override
	public void dessineLegende(final Graphics2D pGraphics2d, final int pX, final int pY, final int pWidth, final int pHeight) {
		pGraphics2d.setColor(getCouleur());
		pGraphics2d.fillOval(pX - pHeight / 2, pY, pHeight, pHeight);
	}
}
