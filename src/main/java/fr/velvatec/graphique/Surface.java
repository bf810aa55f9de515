/*
 * Fills the band between a series and another series read at the same indices, and outlines both
 * curves in the first series' colour. dessine walks the index range matching the requested
 * abscissae, building one polyline per curve plus a polygon. The series points form one edge of
 * the polygon, and the other curve's pixels, kept in two Vecteur buffers, are replayed backwards
 * to close it. A point where either ordinate is not finite ends the current segment: that segment
 * is filled and stroked, then the buffers are emptied, so gaps produce separate patches.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.commun.Vecteur;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Surface implements ITypeDessin {

	/**
	 * Read with the same index as the drawn series, so both must be indexed alike.
	 */
	private final Serie fAutreCourbe;

	private Stroke fStroke;
	private Color fFillColor;

	public Surface(Serie pAutreCourbe, Color pFillColor) {
		fStroke = new BasicStroke(1f);
		fAutreCourbe = pAutreCourbe;
		setFillColor(pFillColor);
	}

	@SuppressWarnings("boxing")
	@Override
	public void dessine(Serie pCourbe, Graphics pG, double pXMin2, double pXMax2, int pPasAffichage) {
		// Fewer than two points cannot form a band.
		if (pCourbe.size() < 2) {
			return;
		}
		Plage plage = pCourbe.plageFor(pXMin2, pXMax2);
		int i0 = plage.getIndiceMin();
		int i1 = plage.getIndiceMax();
		// A range starting past the last point leaves nothing to draw.
		if (i0 >= pCourbe.size()) {
			return;
		}
		Axe axeH = pCourbe.getRepere().getAxeH();
		Axe axeV = pCourbe.getRepere().getAxeV();
		pG.setColor(pCourbe.getCouleur());
		Stroke oldStroke = ((Graphics2D) pG).getStroke();
		((Graphics2D) pG).setStroke(fStroke);
		
		// When i0 equals i1 there is a single point: nothing is filled or drawn, and only the
		// stroke is restored.
		if (i0 < i1) {
			// On peut remplir ...
			Vecteur xAutre = new Vecteur(i1 - i0 + 1, 10);
			Vecteur yAutre = new Vecteur(i1 - i0 + 1, 1);

			GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, i1 - i0 + 1);
			GeneralPath polylineA = new GeneralPath(GeneralPath.WIND_EVEN_ODD, i1 - i0 + 1);
			Polygon polygon = new Polygon();

			double x = axeH.valToPix(pCourbe.getX(i0));
			double y = axeV.valToPix(pCourbe.getY(i0));
			double xA;
			double yA = axeV.valToPix(fAutreCourbe.getY(i0));
			// The first point is kept only when both ordinates are finite; otherwise the paths
			// stay empty and the loop starts them with moveTo.
			if (Double.isFinite(y) && Double.isFinite(yA)) {
				polyline.moveTo(x, y);
				polylineA.moveTo(axeH.valToPix(fAutreCourbe.getX(i0)), yA);
				polygon.addPoint((int) x, (int) y);
				xAutre.ajouter(axeH.valToPix(fAutreCourbe.getX(i0)));
				yAutre.ajouter(axeV.valToPix(fAutreCourbe.getY(i0)));
			}
			try {
				// Steps by the display step and stops before i1: with i0=0, i1=10 and a step of 3,
				// indices 3, 6 and 9 are visited.
				for (int j = i0 + pPasAffichage; j < i1; j += pPasAffichage) {
					x = axeH.valToPix(pCourbe.getX(j));
					y = axeV.valToPix(pCourbe.getY(j));
					xA = axeH.valToPix(fAutreCourbe.getX(j));
					yA = axeV.valToPix(fAutreCourbe.getY(j));

					if (Double.isFinite(y) && Double.isFinite(yA)) {
						// After a reset the path has no current point, so the next finite point
						// opens a new subpath instead of joining across the gap.
						if (polyline.getCurrentPoint() == null) {
							polyline.moveTo(x, y);
							polylineA.moveTo(xA, yA);
						} else {
							polyline.lineTo(x, y);
							polylineA.lineTo(xA, yA);
						}
						polygon.addPoint((int) x, (int) y);
						xAutre.ajouter(xA);
						yAutre.ajouter(yA);
					} else {
						// On remplit la partie présente
						if (polygon.npoints > 1) {
							// Appending the other curve backwards closes the outline: series
							// points P1, P2 followed by other points Q2, Q1 and then P1 again.
							for (int p = xAutre.size() - 1; p >= 0 ; p--) {
								polygon.addPoint((int) xAutre.get(p), (int) yAutre.get(p));
							}
							polygon.addPoint(polygon.xpoints[0], polygon.ypoints[0]);
							pG.setColor(fFillColor);
							((Graphics2D) pG).fill(polygon);
							polygon.reset();
							xAutre.clear();
							yAutre.clear();
						}
						// ... puis le tracé de la partie courante
						pG.setColor(pCourbe.getCouleur());
						((Graphics2D) pG).draw(polyline);
						((Graphics2D) pG).draw(polylineA);
						// Resetting the paths after drawing keeps an already stroked segment from
						// being drawn again.
						polyline.reset();
						polylineA.reset();
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// Les problèmes sur les indices en fin de série sont ignorés.
			}
			// On ferme le polygone avec les points de l'autre courbe pris en ordre inverse
			if (polygon.npoints > 1) {
				// The last segment is closed and filled the same way as at a gap.
				for (int p = xAutre.size() - 1; p >= 0 ; p--) {
					polygon.addPoint((int) xAutre.get(p), (int) yAutre.get(p));
				}
				pG.setColor(fFillColor);
				polygon.addPoint(polygon.xpoints[0], polygon.ypoints[0]);
				((Graphics2D) pG).fill(polygon);
			}
			// The outlines are drawn after the fill so that they stay visible on top of it.
			pG.setColor(pCourbe.getCouleur());
			((Graphics2D) pG).draw(polyline);
			((Graphics2D) pG).draw(polylineA);
		}
		((Graphics2D) pG).setStroke(oldStroke);
	}

	@Override
	public Stroke getStroke() {
		return fStroke;
	}

	@Override
	public void setStroke(Stroke pStroke) {
		// A null stroke falls back to a 1-pixel BasicStroke.
		if (pStroke == null) {
			fStroke = new BasicStroke(1f);
		} else {
			fStroke = pStroke;
		}
	}

	@Override
	public Color getFillColor() {
		return fFillColor;
	}

	@Override
	public void setFillColor(Color pFillColor) {
		fFillColor = pFillColor;
	}

	@Override
	public Element getDomElement(Document pDoc) {
		// Only the stroke and the fill colour are saved; the other series is not written and comes
		// only from the constructor.
		Element root = pDoc.createElement(MapXmlGraph.getInstance().getNomElement(ITypeDessin.class));
		// Description du format de tracé : couleur et stroke
		root.appendChild(XmlUtils.createStrokeNode(pDoc, (BasicStroke) fStroke));
		root.appendChild(XmlUtils.createColorNode(pDoc, fFillColor));
		return root;
	}

	/**
	 * Affecte les attributs de l'objet en provenance du noeud de description XML
	 * @param pNoeud
	 */
	@Override
	public void setProperties(Node pNoeud) {
		setStroke(XmlUtils.getStroke(pNoeud));
		setFillColor(XmlUtils.getColor(pNoeud,20));
	}

	@Override
	public boolean hasFillColor() {
		return true;
	}

	@Override
	public int getDXMaxAff() {
		return 0;
	}

	@Override
	public int getDXMinAff() {
		return 0;
	}

}
