/*
 * Draws and hit-tests the ticks and labels of a vertical axis, and turns a vertical drag on that
 * axis into a change of its upper bound. empriseGraduation places each label box to the left or
 * right of the axis. dessineGraduation drops a tick whose box overlaps a given polygon, otherwise
 * draws the tick and label and returns the box. deplace zooms only after contains has accepted a
 * point, and it moves the point that setDebutDrag supplied.
 */
package fr.velvatec.graphique;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Graduation pour axe vertical.
 * 
 */
class GraduationV extends Graduation {

	/**
	 * Set by contains on a hit and never cleared in this class, so once set it stays set.
	 */
	private Point fSelectedPoint;

	public GraduationV(AxeV pAxeV) {
		super(pAxeV);
		setMarges(new Marges(0., 3., 3., 3.));
	}

	/**
	 * 
	 * @see Graduation#dessineGraduation(Graphics,
	 *      int, String, Polygon[])
	 */
	@Override
	protected Polygon dessineGraduation(Graphics pGraphics, int pPosition, String pTexte, Polygon[] pPolygons) {
		// recupere la position en X de l'axe quelque soit la position dans le graphique
		int positionAxe = getAxe().getPosition();
		// text bounds
		Rectangle textbounds = pGraphics.getFontMetrics().getStringBounds(pTexte, pGraphics).getBounds();
		// The box is computed before drawing so that an overlapping tick draws nothing.
		Polygon emprise = empriseGraduation(pGraphics, pPosition, pTexte);
		// intersection
		if (intersects(emprise, pPolygons))
			return null;

		pGraphics.setColor(getCouleur()); // couleur du tracÃ©
		pGraphics.drawLine(positionAxe - getTaille(), pPosition, positionAxe + getTaille(), pPosition);

		pGraphics.setColor(getCouleurTexte()); // police et couleur texte
		// decalage si l'axe original est positionne sur l'axe horizontal
		int px = (getAxe().getRepere().getPosAxeH() == PositionAxeH.ORIGINE
				&& positionGraduation == PositionGraduation.NEAR_AXIS)
						? (int) getAxe().getRepere().getAxeH().valToPix(0.) - textbounds.x - textbounds.width - getTaille() - 2
						: (int) (emprise.getBounds2D().getMinX() + getMarges().getGauche());
		// In the origin, near-axis case the text ends just left of the horizontal axis's zero
		// column: zero at 50, width 20 and size 3 give x = 25, so the text ends at 45.
		pGraphics.drawString(pTexte, px, (int) (emprise.getBounds2D().getMinY() - textbounds.y + getMarges().getHaut()));

		return emprise;
	}

	/**
	 * 
	 * @param pGraphics
	 * @param pPosition
	 * @param pTexte
	 * @return emprise
	 */
	@Override
	protected Polygon empriseGraduation(Graphics pGraphics, int pPosition, String pTexte) {
		// With the vertical axis at the origin, boxes are measured from the left axis margin
		// instead of the axis position.
		int positionAxe = (getAxe().getRepere().getPosAxeV() == PositionAxeV.ORIGINE)
				? (int) getAxe().getDessin().getMargesAxe().getGauche()
				: getAxe().getPosition();

		FontMetrics fm = pGraphics.getFontMetrics();
		int x, y;
		Rectangle rect = null;
		// text bounds
		Rectangle textBounds = fm.getStringBounds(pTexte, pGraphics).getBounds();
		// descriptif
		textBounds.x -= getMarges().getGauche();
		textBounds.y -= getMarges().getHaut();
		textBounds.width += getMarges().getGauche() + getMarges().getDroite();
		textBounds.y -= getMarges().getHaut() + getMarges().getBas();

		PositionAxeV cas = (PositionAxeV) getAxe().getRepere().getPosAxeV();
		if (cas == PositionAxeV.ORIGINE) {
			// The origin case is resolved to a side: in a drawing 800 wide, a position of 500
			// gives DROITE, putting the labels on the right.
			cas = positionAxe > getAxe().getDessin().getWidth() / 2 ? PositionAxeV.DROITE : PositionAxeV.GAUCHE;
		}
		switch (cas) {
			// Axe vertical a gauche
			case GAUCHE:
				// x au bord gauche axe
				x = positionAxe - getTaille() - textBounds.width;
				// The box is vertically centred on the tick.
				y = pPosition + textBounds.height / 2;
				rect = new Rectangle(x, y - textBounds.height, textBounds.width, textBounds.height);
				break;

			// Axe vertical a droite
			case DROITE:
				// On the right, the box starts size+2 pixels past the axis.
				x = positionAxe + getTaille() + 2;
				y = pPosition + textBounds.height / 2;
				rect = new Rectangle(x, y - textBounds.height, textBounds.width, textBounds.height);
				break;

			default:
				// Any other position leaves rect null.
				break;
		}

		return rectangleToPolygon(rect);
	}

	@Override
	public Direction getDirection() {
		return Direction.VERTICALE;
	}

	/**
	 * @see Selectable#contains(Point)
	 */
	@Override
	public boolean contains(Point pPoint) {
		boolean res = containsFast(pPoint);
		if (res)
			fSelectedPoint = pPoint;
		return res;
	}

	/**
	 * @see Selectable#containsFast(Point)
	 */
	@Override
	public boolean containsFast(Point pPoint) {
		// A fixed 3-pixel band either side of the axis, independent of tick size.
		return Math.abs(getAxe().getPosition() - pPoint.x) <= 3;
	}

	/**
	 * 
	 * @see Deplacable#deplace(double, double)
	 */
	@Override
	public Dimension deplace(double pDx, double pDy) {
		if(fDeplacable == false) return new Dimension(0, 0);

		fCurrentDrag.y += pDy;
		// The old bounds are kept for the rescale done at the origin.
		double oldMax = getAxe().getMax();
		double oldMin = getAxe().getMin();
		if (fSelectedPoint != null) {
			Rectangle r = getAxe().getRepere().getDrawingRectangle();
			// dezoom si nÃ©cessaire
			if (getAxe().getSens() == Sens.DIRECT) // de bas en haut
			{
				// This only acts while the pointer is above the bottom of the drawing area.
				if (fCurrentDrag.y < r.getMaxY()) {
					// zoom
					double base;
					// origine, elle sur l'axe vertical
					if (getAxe().getRepere().getPosAxeH() == PositionAxeH.ORIGINE) {
						base = getAxe().valToPix(0.);
					} else {
						base = r.height + r.getMinY();
					}
					// Ratio of value distances from the base to the current and to the previous
					// pointer: a base of 0, previous 50 and current 40 give 0.8, so a range of 100
					// becomes 125 above the minimum.
					double pc = (getAxe().pixToVal((int) base) - getAxe().pixToVal(fCurrentDrag.y))
							/ (getAxe().pixToVal((int) base) - getAxe().pixToVal((int) (fCurrentDrag.y - pDy)));
					// Skips a division by zero and any drag that crosses the base.
					if (Double.isFinite(pc) && pc > 0) {
						double max = (getAxe().getMax() - getAxe().getMin()) / pc + getAxe().getMin();
						getAxe().getRepere().setBornesY(getAxe().getMin(), Math.max(getAxe().getMin(), max));
					}
				}
			} else // dessus dessous
			{
				if (fCurrentDrag.y > r.getMinY()) {
					// zoom
					double pc = (fCurrentDrag.y - r.getMinY()) / (fCurrentDrag.y - pDy - r.getMinY());
					if (Double.isFinite(pc) && pc > 0) {
						double max = (getAxe().getMax() - getAxe().getMin()) / pc + getAxe().getMin();
						getAxe().getRepere().setBornesY(getAxe().getMin(), Math.max(getAxe().getMin(), max));
					}
				}
			}
			// scrolling axe origine si besoin
			if (getAxe().getRepere().getPosAxeH() == PositionAxeH.ORIGINE) {
				// Both old bounds are scaled by the growth of the range, so zero stays fixed:
				// -10..10 growing to a range of 30 gives -15..15.
				double c = (getAxe().getMax() - getAxe().getMin()) / (oldMax - oldMin);
				getAxe().getRepere().setBornesY(oldMin * c, oldMax * c);
			}
		}
		return new Dimension(0, (int) pDy);
	}

	/**
	 * @see Selectable#setDebutDrag(Point)
	 */
	@Override
	public void setDebutDrag(Point pPoint) {
		// Unlike the horizontal case, no start value or start zoom is recorded.
		fCurrentDrag = pPoint;
	}

	/**
	 * 
	 * @see Graduation#computeIntervalle(Axe)
	 */
	@Override
	public double computeIntervalle(Axe pAxeV) {
		Rectangle r = pAxeV.getRepere().getDrawingRectangle();
		// Visible value span between the top and bottom of the drawing area divided by the tick
		// count.
		return Math.abs(pAxeV.pixToVal((int) r.getMinY()) - pAxeV.pixToVal((int) r.getMaxY())) / getNombre();
	}
}
