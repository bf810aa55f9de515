package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Points composant une sÈrie. Ce points contient la valeur sur l'axe horizontal et la valeur sur l'axe vertical (les indice de
 * l'axe).
 * 
 */
public class PointCourbe extends PointGraphique {

	/** DiamËtre du point */
	private int fDiametre;

	/**
	 * CrÈe un nouveau point et initialise le diamËtre du point ‡ 1.
	 * 
	 * @param pX
	 *            l'abcisse du point
	 * @param pY
	 *            l'ordonnÈe du point
	 */
	public PointCourbe(final double pX, final double pY) {
		// The default diameter is 1.
		this(pX, pY, 1);
	}

	/**
	 * CrÈe u noiuveau point en prÈcisant son diamËtre.
	 * 
	 * @param pX
	 *            l'abscisse du point
	 * @param pY
	 *            l'ordonnÈe du point
	 * @param pDiametre
	 *            le diamËtre
	 */
	public PointCourbe(final double pX, final double pY, final int pDiametre) {
		super(pX, pY);
		fDiametre = pDiametre;
	}

	/**
	 * CrÈe un nouveau point prÈcisant le diamËtre et la couleur du point.
	 * 
	 * @param pX
	 *            l'abscisse du point
	 * @param pY
	 *            l'ordonnÈe du point
	 * @param pDiametre
	 *            le diamËtre du point
	 * @param pColor
	 *            la couleur du point
	 */
	public PointCourbe(final double pX, final double pY, final int pDiametre, final Color pColor) {
		super(pX, pY);
		fDiametre = pDiametre;
		setCouleur(pColor);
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
		g.setColor(getCouleur());
		final double yPix = pRepere.getAxeV().valToPix(y);
		if (java.lang.Double.isFinite(yPix)) {
			// The ellipse is centred by subtracting half the diameter. Its width equals
			// its height, and the point is skipped when Y maps to a non-finite pixel.
			g.fillOval((int) pRepere.getAxeH().valToPix(x) - fDiametre / 2, (int) yPix - fDiametre / 2, fDiametre, fDiametre);
		}
	}

	/**
	 * @return le diamËtre du point
	 */
	@Override
	public int getDiametre() {
		return fDiametre;
	}

	/**
	 * Modifie le diamËtre du point.
	 * 
	 * @param pDiametre
	 *            le nouveau diamËtre
	 */
	@Override
	public void setDiametre(final int pDiametre) {
		this.fDiametre = pDiametre;
	}

	// pour la legende des points
	@Override
	public void dessineLegende(final Graphics2D pGraphics2d, final int x, final int pY, final int pWidth, final int pHeight) {
		pGraphics2d.setColor(getCouleur());
		pGraphics2d.fillOval(x - pHeight / 2, pY, pHeight, pHeight);
	}

}
