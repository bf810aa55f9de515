/*
 * Draws the curves of a HistoSuperpose as stacked bars. At each displayed x step, the bars of the
 * visible curves are piled up from the zero line, each filled with its own drawing type's fill
 * colour and outlined in its curve colour. The index range comes from the first curve's x origin
 * and step, narrowed by the series' configured range when one exists. This object's stroke is
 * applied around the whole drawing and restored afterwards.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HistogrammeSuperpose implements ITypeDessin {

	private final PositionBarreHistogramme fPositionBarre;
	private Color fFillColor;
	private Stroke fStroke = new BasicStroke(1);

	public HistogrammeSuperpose(PositionBarreHistogramme pPositionBarre) {
		fPositionBarre = pPositionBarre;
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
	public boolean hasFillColor() {
		return true;
	}

	@Override
	public Stroke getStroke() {
		return fStroke;
	}

	@Override
	public void setStroke(Stroke pStroke) {
		if (pStroke == null) fStroke = new BasicStroke(1);
		else fStroke = pStroke;
	}

	@Override
	public void dessine(Serie pCourbe, Graphics pG, double pXMin, double pXMax, int pPasAffichage) {
		if (pCourbe.size() < 1) {
			return;
		}
		List<Courbe> courbes = ((HistoSuperpose) pCourbe).getCourbes();
		for (Courbe c : courbes) {
			// Sub-curves with no fill colour get their curve colour at alpha 10 out of 255, set
			// once and then kept.
			if (c.getTypeDessin().getFillColor() == null) {
				c.getTypeDessin().setFillColor(new Color(c.getCouleur().getRed(), c.getCouleur()
						.getGreen(), c.getCouleur().getBlue(), 10));
			}
		}
		Courbe c0 = courbes.get(0);
		int i = Math.max(0, (int) ((pXMin - c0.getXMin()) / c0.getDx()));
		if (i >= c0.size()) {
			return;
		}

		Axe axeH = pCourbe.getRepere().getAxeH();
		Axe axeV = pCourbe.getRepere().getAxeV();
		// Example: origin 0, step 10, pXMin 35, pXMax 62 and 100 samples give i0 = 2 and i1 = 8,
		// one extra index before the visible span and two after it.
		int i0 = Math.max(0, (int) ((pXMin - c0.getXMin()) / c0.getDx()) - 1);
		int i1 = Math.min(c0.size(), (int) ((pXMax - c0.getXMin()) / c0.getDx()) + 2);

		if (pCourbe.getConfigPlage() != null) {
			Plage p = pCourbe.getConfigPlage().getPlage();
			i0 = Math.max(i0, p.getIndiceMin());
			i1 = Math.min(i1, p.getIndiceMax());
		}

		if (i0 >= i1) {
			return;
		}
		double x0 = axeH.valToPix(c0.getX(i0+getDXMinAff()));
		double y0 = axeV.valToPix(0.d);

		Stroke oldStroke = ((Graphics2D) pG).getStroke();
		((Graphics2D) pG).setStroke(fStroke);
		// Each step draws the span from the previous edge x0 to X(j); the GAUCHE position reads
		// the value at j, the others at j - 1.
		for (int j = i0 + pPasAffichage + getDXMinAff(); j < i1 + getDXMaxAff(); j=j+pPasAffichage) {
			// les barres des courbes visibles s'empilent à partir de la ligne de base
			int yPdt = (int) y0;
			double x = axeH.valToPix(c0.getX(j));
			for (Courbe cc : courbes) {
				if (cc.isVisible()) {
					double y = axeV.valToPix(cc.getY(fPositionBarre == PositionBarreHistogramme.GAUCHE ? j : j - 1));
					if (Double.isFinite(y) && Double.isFinite(y0)) {
						int w = Math.abs((int) (x - x0));
						int h;
						int xR = (int) Math.min(x0, x);
						int yR;
						// With an INDIRECT vertical axis, each bar starts at yPdt and yPdt moves
						// by its height; otherwise each bar's top becomes the next bar's base.
						// Example: a baseline at pixel 200 and values at pixels 150 then 170 give
						// bars from 150 to 200 and from 120 to 150.
						if (axeV.getSens() == Sens.INDIRECT) {
							h = (int) (y - y0);
							yR = yPdt;
							yPdt += h;
						} else {
							h = (int) (y0 - y);
							yR = yPdt - h;
							yPdt = yR;
						}
						pG.setColor(cc.getTypeDessin().getFillColor());
						pG.fillRect(xR, yR, w, h);
						pG.setColor(cc.getCouleur());
						pG.drawRect(xR, yR, w, h);
					}
				}
			}
			x0 = x;
		}
		((Graphics2D) pG).setStroke(oldStroke);

	}

	@Override
	public Element getDomElement(Document pDoc) {
		Element root = pDoc.createElement(MapXmlGraph.getInstance().getNomElement(ITypeDessin.class));
		root.appendChild(XmlUtils.createStrokeNode(pDoc, (BasicStroke) fStroke));
		root.appendChild(XmlUtils.createColorNode(pDoc, fFillColor));
		return root;
	}

	@Override
	public void setProperties(Node pNoeud) {
		setStroke(XmlUtils.getStroke(pNoeud));
		setFillColor(XmlUtils.getColor(pNoeud));
	}

	@Override
	public int getDXMinAff() {
		return fPositionBarre == PositionBarreHistogramme.DROITE ? 0 : -1;
	}

	@Override
	public int getDXMaxAff() {
		return fPositionBarre == PositionBarreHistogramme.GAUCHE ? 0 : 1;
	}

}
