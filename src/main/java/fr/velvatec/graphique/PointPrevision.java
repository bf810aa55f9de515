package fr.velvatec.graphique;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Points composant une sÈrie. Ce points contient la valeur sur l'axe horizontal et la valeur sur l'axe vertical (les indice de 
 * l'axe).
 * 
 */
public class PointPrevision extends PointGraphique
{ 

	/**
	 * DiamËtre du point.
	 */
	private int fDiametre = 1;

	/**
	 * CrÈe un nouveau point et initialise le diamËtre du point ‡ 1.
	 * 
	 * @param pX
	 *            l'abcisse du point
	 * @param pY
	 *            l'ordonnÈe du point
	 */
	public PointPrevision(final double pX, final double pY) {
		super(pX, pY );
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
		double yPix = (int) pRepere.getAxeV().valToPix(y);
		// The finiteness test is on the Y value, not on the pixel. The oval's top-left corner sits
		// at the point, so it is not centred.
		if (java.lang.Double.isFinite(y)) {
			g.drawOval((int) pRepere.getAxeH().valToPix(x), (int) yPix, fDiametre, fDiametre);
		}
	}

	@Override
	public int getDiametre() {
		return fDiametre;
	}

	@Override
	public void setDiametre(final int pDiametre) {
		this.fDiametre = pDiametre;
	}
	
	/**
	 * Dessine la lÈgende d'un point de prÈvision.
	 * 
	 * @param pGraphics2d
	 *            utilise pour dessiner
	 * @param pX
	 *            position en X
	 * @param pY
	 *            position en Y
	 * @param pWidth
	 *            largeur du dessin
	 * @param pHeight
	 *            hauteur du dessin
	 */
	@Override
	public void dessineLegende(final Graphics2D pGraphics2d, final int pX, final int pY, final int pWidth, final int pHeight) {
		pGraphics2d.setColor(getCouleur());
		pGraphics2d.fillOval(pX - pHeight / 2, pY, pHeight, pHeight);
	}
	 
}
