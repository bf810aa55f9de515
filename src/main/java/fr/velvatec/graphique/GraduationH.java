/*
 * Draws and hit-tests the ticks and labels of a horizontal axis, and turns a horizontal drag on
 * that axis into an X zoom. dessineGraduation asks empriseGraduation for the label's footprint
 * polygon first, and skips the tick when that footprint lies left of the chart or overlaps one of
 * the given polygons. Otherwise it draws the tick and label and returns the footprint for later
 * overlap checks. For a drag, setDebutDrag must run before deplace, since it records the start
 * value and start zoom that deplace builds on.
 */
package fr.velvatec.graphique;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Graduation pour axe horizontal.
 * 
 */
class GraduationH extends Graduation {
	/**
	 * Axis value, not pixel, under the pointer when the drag began; deplace keeps the view centred
	 * relative to it after each zoom step.
	 */
	private double fDebutDrag; // debut du glisser

	public GraduationH(AxeH pAxeH) {
		super(pAxeH);
		// These margins pad the text bounds in empriseGraduation and offset the text inside its
		// footprint.
		setMarges(new Marges(4d, 3d, 3d, 3d));
	}

	@Override
	protected Polygon dessineGraduation(Graphics pGraphics, int pPosition, String pTexte, Polygon[] pPolygons) {
		// An empty label means no tick: nothing is drawn and null is returned, so no footprint is
		// reported.
		if (pTexte.length() == 0)
			return null;

		// recupere la position en Y de l'axe quelque soit la position dans le graphique
		int positionAxe = getAxe().getPosition();
		// dessine la graduation
		Point p = new Point(pPosition, positionAxe);
		// text bounds
		FontMetrics fm = pGraphics.getFontMetrics();
		// Bounds are relative to the baseline, so textBounds.y is minus the ascent and subtracting
		// it turns a top edge into a baseline.
		Rectangle textBounds = fm.getStringBounds(pTexte, pGraphics).getBounds();

		// etiquette horizontale
		if (getOrientation() == 0) {
			// The footprint is computed before any drawing so that a rejected tick leaves nothing
			// on screen.
			Polygon emprise = empriseGraduation(pGraphics, pPosition, pTexte);
			// intersection ou a gauche du graphique
			if ((emprise.getBounds2D().getMaxX() <= 0) || intersects(emprise, pPolygons))
				return null;

			pGraphics.setColor(getCouleur()); // couleur du tracÃ©
			pGraphics.drawLine(p.x, p.y + getTaille(), p.x, p.y - getTaille());

			pGraphics.setColor(getCouleurTexte()); // police et couleur texte
			// decalage si l'axe original est positionne sur l'axe horizontal
			int py = (getAxe().getRepere().getPosAxeH() == PositionAxeH.ORIGINE
					&& positionGraduation == PositionGraduation.NEAR_AXIS)
							? (int) getAxe().getRepere().getAxeV().valToPix(0.) - textBounds.y + getTaille() + 2
							: (int) (emprise.getBounds2D().getMinY() + getMarges().getHaut() - textBounds.y);
			// With the axis at the origin and labels near the axis, the baseline sits just under
			// the vertical axis's zero row: zero at 200, ascent 10 and size 3 give 200+10+3+2 =
			// 215.
			pGraphics.drawString(pTexte, (int) (emprise.getBounds2D().getMinX() + getMarges().getGauche()), py);
			return emprise;
		}

		// etiquette oblique
		double h = getDhText(textBounds, (PositionAxeH) getAxe().getRepere().getPosAxeH());
		// With the axis at the origin, oblique labels pivot on the drawing's bottom margin line
		// rather than on the axis line.
		int py = (getAxe().getRepere().getPosAxeH() == PositionAxeH.ORIGINE)
				? (int) (getAxe().getDessin().getHeight() - getAxe().getDessin().getMargesAxe().getBas())
				: positionAxe;
		Polygon emprise = empriseGraduation(pGraphics, pPosition, pTexte);
		// intersection ou a gauche du graphique
		if (emprise.getBounds2D().getMaxX() <= 0 || intersects(emprise, pPolygons))
			return null;

		pGraphics.setColor(getCouleur()); // couleur du tracÃ©
		pGraphics.drawLine(p.x, p.y + getTaille(), p.x, p.y - getTaille());

		pGraphics.setColor(getCouleurTexte()); // police et couleur texte

		Graphics2D g2D = ((Graphics2D) pGraphics);
		// transformations sur l'objet graphique
		AffineTransform atOld = g2D.getTransform();
		AffineTransform at = new AffineTransform();
		at.setToRotation(-getOrientation(), p.x, py);

		AffineTransform at2 = new AffineTransform();
		// Because of concatenate, points are rotated first and then shifted down by h.
		at2.setToTranslation(0, h);
		at2.concatenate(at);

		g2D.transform(at2);
		// rotation de la description
		int[] ypoints = new int[emprise.ypoints.length];
		// The h shift is undone and the footprint is rotated back, giving the unrotated box whose
		// corner places the text in the rotated space.
		for (int i = 0; i < emprise.ypoints.length; ++i)
			ypoints[i] = (int) (emprise.ypoints[i] - h);
		Polygon pp = new Polygon(emprise.xpoints, ypoints, emprise.npoints);
		pp = rotate(pp, new Point(p.x, py), getOrientation(), 0.);
		// dessine le texte
		TextLayout tl = new TextLayout(pTexte, g2D.getFont(), g2D.getFontRenderContext());
		tl.draw(g2D, (int) (pp.getBounds2D().getMinX() + getMarges().getGauche()),
				(int) (pp.getBounds2D().getMinY() - textBounds.y + getMarges().getHaut()));
		// Restores the transform so that later drawing is not rotated.
		g2D.setTransform(atOld);

		// The rotated footprint is returned, not pp.
		return emprise;
	}

	@Override
	protected Polygon empriseGraduation(Graphics pGraphics, int pPosition, String pTexte) {
		int positionAxe = getAxe().getPosition();
		// text bounds
		FontMetrics fm = pGraphics.getFontMetrics();
		Rectangle textBounds = fm.getStringBounds(pTexte, pGraphics).getBounds();

		// descriptif
		textBounds.x -= getMarges().getGauche();
		textBounds.y -= getMarges().getHaut();
		textBounds.width += getMarges().getGauche() + getMarges().getDroite();
		textBounds.y -= getMarges().getHaut() + getMarges().getBas();

		Polygon poly = null;
		if (getOrientation() == 0) {
			int x, y;
			switch ((PositionAxeH) getAxe().getRepere().getPosAxeH()) {
				case BAS:
					// Centred on the tick: a width of 40 at position 100 gives x = 80.
					x = pPosition - textBounds.width / 2;
					// The box top, y + textBounds.y, lands half a tick length below the axis.
					y = positionAxe - textBounds.y + getTaille() / 2;
					break;

				case HAUT:
					x = pPosition - textBounds.width / 2;
					// The box bottom lands half a tick length above the axis.
					y = positionAxe - textBounds.height - textBounds.y - getTaille() / 2;
					break;

				case ORIGINE:
					x = pPosition - textBounds.width / 2;
					// At the origin, labels sit on the drawing's bottom margin line instead of the
					// axis.
					int py = (int) (getAxe().getDessin().getHeight() - getAxe().getDessin().getMargesAxe().getBas());
					y = py - textBounds.y + getTaille() / 2;
					break;

				default:
					// An unknown position gives no footprint.
					return null;
			}

			return rectangleToPolygon(new Rectangle(x, y + textBounds.y, textBounds.width, textBounds.height));
		}

		double h = getDhText(textBounds, (PositionAxeH) getAxe().getRepere().getPosAxeH());
		int py = (getAxe().getRepere().getPosAxeH() == PositionAxeH.ORIGINE)
				? (int) (getAxe().getDessin().getHeight() - getAxe().getDessin().getMargesAxe().getBas())
				: positionAxe;
		int x, y;
		switch ((PositionAxeH) getAxe().getRepere().getPosAxeH()) {
			case BAS, ORIGINE:
				// A positive angle under the axis ends the box at the tick, otherwise it starts
				// there; the HAUT case mirrors this.
				if (getOrientation() > 0) {
					x = pPosition - textBounds.width;
				} else {
					x = pPosition;
				}
				y = py - textBounds.y / 2;
				break;

			case HAUT:
				if (getOrientation() < 0) {
					x = pPosition - textBounds.width;
				} else {
					x = pPosition;
				}
				y = py - textBounds.y / 2;
				break;

			default:
				return poly;
		}

		poly = rectangleToPolygon(new Rectangle(x, y + textBounds.y, textBounds.width, textBounds.height));
		// The box is rotated about the tick point and shifted by h, matching the transform applied
		// in dessineGraduation.
		poly = rotate(poly, new Point(pPosition, py), -getOrientation(), h);

		return poly;
	}

	@Override
	public Direction getDirection() {
		return Direction.HORIZONTALE;
	}

	/**
	 * @see Selectable#contains(Point)
	 */
	@Override
	public boolean contains(Point pPoint) {
		fSelectedPoint = null;
		boolean res = containsFast(pPoint);
		if (res) {
			fSelectedPoint = pPoint;
			// The axis value under the hit point is kept for use by the selection.
			fValSelection = getAxe().pixToVal(fSelectedPoint.x);
		}
		return res;
	}

	/**
	 * @see Selectable#containsFast(Point)
	 */
	@Override
	public boolean containsFast(Point pPoint) {
		// Hit band of size+1 pixels on each side of the axis line: a size of 3 accepts 4 pixels
		// either way.
		return Math.abs(getAxe().getPosition() - pPoint.y) <= getTaille() + 1;
	}

	/**
	 * 
	 * @see Deplacable#deplace(double, double)
	 */
	@Override
	public Dimension deplace(double pDx, double pDy) {
		// A purely vertical move, or a fixed graduation, changes nothing.
		if (pDx == 0. || fDeplacable == false)
			return new Dimension(0, 0);

		fCurrentDrag.x += pDx;
		if (fSelectedPoint != null) {
			double dx;
			// direction
			if (getAxe().getSens() == Sens.DIRECT) {
				// On a reversed axis dx is negated, so the same drag direction in value terms
				// zooms the same way.
				dx = fCurrentDrag.x - fSelectedPoint.x;

			} else {
				dx = fSelectedPoint.x - fCurrentDrag.x;
			}

			// bornes x min et max de toutes les series
			List<Serie> series = getAxe().getRepere().getSeries();
			// With no series these extremes stay unchanged.
			double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
			if (series.isEmpty() == false) {
				for (Serie serie : series) {
					xMin = Math.min(xMin, serie.getXMin());
					xMax = Math.max(xMax, serie.getXMax());
				}
			}

			double zoom;
			double cMax = 10.; // constante modifiable pour plus ou moins grand deplacement
			// zoom/deplacement par la droite
			if (dx > 0) {
				// The zoom grows with the square of the drag from the start zoom: dx = 10 gives 4
				// times, dx = -10 gives a quarter.
				zoom = fZoomDebutDrag * Math.pow((dx + cMax) / cMax, 2.);
			} else {
				// dezoom par la gauche
				zoom = fZoomDebutDrag * Math.pow((Math.abs(dx) + cMax) / cMax, -2.);
			}

			// dezoom si necessaire
			if (zoom < 1) {
				// Below 1, the bounds widen by dividing by zoom, clamped to the data range, and
				// only while they do not already cover it.
				if (getAxe().getMin() > xMin || getAxe().getMax() < xMax)
					getAxe().setBornes(Math.max(xMin, getAxe().getMin() / zoom), Math.min(xMax, getAxe().getMax() / zoom));
			}

			// The zoom never goes below 1, since widening has already been done through the
			// bounds.
			zoom = Math.max(1., zoom);
			getAxe().getRepere().getDessin().setZoom(zoom, getAxe().getRepere().getDessin().getZoomY());
			if (zoom != 1.) {
				// centre sur le (z)curseur si zoom
				Point p = new Point((int) (getAxe().valToPix(fDebutDrag) - (fCurrentDrag.getX() - getAxe().getDessin().getWidth() / 2.)), 0);
				getAxe().getRepere().getDessin().centre(p);
			}
		}
		// Only the horizontal move is reported.
		return new Dimension((int) pDx, 0);
	}

	/**
	 * 
	 * @see Selectable#setDebutDrag(Point)
	 */
	@Override
	public void setDebutDrag(Point pPoint) {
		// A null point is allowed and leaves fDebutDrag as it was.
		if (pPoint != null)
			fDebutDrag = getAxe().pixToVal((int) pPoint.getX());
		fCurrentDrag = pPoint;
		fZoomDebutDrag = getAxe().getRepere().getDessin().getZoomX();
	}

	/**
	 * 
	 * @see Graduation#computeIntervalle(Axe)
	 */
	@Override
	public double computeIntervalle(Axe pAxeH) {
		Rectangle r = pAxeH.getRepere().getDrawingRectangle();
		// Visible value span divided by the tick count: a span of 0 to 100 with 5 ticks gives 20.
		return Math.abs(pAxeH.pixToVal((int) r.getMinX()) - pAxeH.pixToVal((int) r.getMaxX())) / getNombre();
	}

	/**
	 * Decalage vertical du texte oblique selon la position de l'axe.
	 * 
	 * @param pTextBounds emprise du texte
	 * @param pPositionAxeH position de l'axe horizontal
	 * @return decalage vertical
	 */
	public double getDhText(Rectangle pTextBounds, PositionAxeH pPositionAxeH) {
		// Below the axis or at the origin, the label shifts down by half its rotated height plus
		// the top margin; at HAUT it shifts up by that plus the descent part, height + y. With
		// angle 0, height 12 and top margin 3, the shift is 9.
		return (pPositionAxeH == PositionAxeH.HAUT)
				? -(Math.cos(getOrientation()) * pTextBounds.height / 2 + getMarges().getBas())
						- (pTextBounds.getHeight() + pTextBounds.getY())
				: +Math.cos(getOrientation()) * pTextBounds.height / 2 + getMarges().getHaut();
	}

}
