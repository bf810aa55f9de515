/*
 * Draws a series as bars rising from the zero line, one bar per displayed sample, filled with a
 * translucent copy of the series colour and outlined in that colour. The bar position chosen at
 * construction sets, through getDXMinAff and getDXMaxAff, which neighbouring x values bound each
 * bar. Stroke and fill colour can be set directly or read from an XML node, and getDomElement
 * writes them back.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Histogramme implements ITypeDessin {

	private final PositionBarreHistogramme fPositionBarre;
	private Color fFillColor;
	private Stroke fStroke = new BasicStroke(1);

	public Histogramme() {
		fPositionBarre = PositionBarreHistogramme.GAUCHE;
	}

	public Histogramme(PositionBarreHistogramme pPositionBarre) {
		fPositionBarre = pPositionBarre;
	}

	@Override
	public void dessine(Serie pCourbe, Graphics pG, double pXMin, double pXMax, int pPasAffichage) {
		if (pCourbe.size() < 1) {
			return;
		}
		// The fill is derived once, on the first draw with no colour set, as the series colour
		// with alpha 10 out of 255; later changes to the series colour do not update it.
		if (fFillColor == null) {
			fFillColor = new Color(pCourbe.getCouleur().getRed(), pCourbe.getCouleur()
					.getGreen(), pCourbe.getCouleur().getBlue(), 10);
		}
		Plage plage = pCourbe.plageFor(pXMin, pXMax);
		int i0 = plage.getIndiceMin();
		int i1 = plage.getIndiceMax();
		if (i0 >= pCourbe.size()) {
			return;
		}

		Axe axeH = pCourbe.getRepere().getAxeH();
		Axe axeV = pCourbe.getRepere().getAxeV();
		// GAUCHE (also the no-argument default) gives offsets -1 and 0, so the bar for sample i
		// spans X(i-1) to X(i); DROITE gives 0 and 1, spanning X(i) to X(i+1).
		if (i0 < i1) {
			double x = axeH.valToPix(pCourbe.getX(i0 + getDXMinAff()));
			double y0 = axeV.valToPix(0.d);
			// If the baseline's pixel is not finite, nothing of the series is drawn.
			if (Double.isFinite(y0)) {
				Stroke oldStroke = ((Graphics2D) pG).getStroke();
				((Graphics2D) pG).setStroke(fStroke);
				double x1 = (int) axeH.valToPix(pCourbe.getX(i0 + getDXMaxAff()));
				double valY = pCourbe.getY(i0);
				double y = axeV.valToPix(valY);
				// Absolute sizes and minimum corners let negative values and either axis direction
				// produce a rectangle with positive width and height.
				int w = Math.abs((int) (x1 - x));
				int h = Math.abs((int) (y - y0));
				int xR = (int) Math.min(x1, x);
				int yR = (int) Math.min(y, y0);
				pG.setColor(getFillColor(valY));
				pG.fillRect(xR, yR, w, h);
				pG.setColor(getColor(pCourbe, valY));
				pG.drawRect(xR, yR, w, h);
				x = x1;
				// With a display step above 1, each bar stretches from the previous bar's right
				// edge, covering the skipped samples, but takes its height from sample j only.
				for (int j = i0 + pPasAffichage; j < i1; j = j + pPasAffichage) {
					x1 = axeH.valToPix(pCourbe.getX(j + getDXMaxAff()));
					valY = pCourbe.getY(j);
					y = axeV.valToPix(valY);
					if (Double.isFinite(y)) {
						w = Math.abs((int) (x1 - x));
						h = Math.abs((int) (y - y0));
						xR = (int) Math.min(x1, x);
						yR = (int) Math.min(y, y0);
						pG.setColor(getFillColor(valY));
						pG.fillRect(xR, yR, w, h);
						pG.setColor(getColor(pCourbe, valY));
						pG.drawRect(xR, yR, w, h);
					}
					x = x1;
				}
				((Graphics2D) pG).setStroke(oldStroke);
			}
		}
	}

	protected Color getFillColor(double pY) {
		return fFillColor;
	}

	/**
	 * Fournit la couleur du dessin à utiliser
	 *
	 * @param pCourbe
	 * @return la couleur de la courbe
	 */
	protected Color getColor(Serie pCourbe) {
		return pCourbe.getCouleur();
	}

	/**
	 * Fournit la couleur du dessin à utiliser (utilisé uniquement pour
	 * l'histogramme)
	 *
	 * @param pCourbe
	 * @param y
	 * @return la couleur de la courbe
	 */
	protected Color getColor(Serie pCourbe, double y) {
		return pCourbe.getCouleur();
	}

	@Override
	public Color getFillColor() { return fFillColor; }

	@Override
	public void setFillColor(Color pFillColor) { fFillColor = pFillColor; }

	@Override
	public Stroke getStroke() { return fStroke; }

	@Override
	public void setStroke(Stroke pStroke) {
		if (pStroke == null) fStroke = new BasicStroke(1);
		else fStroke = pStroke;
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
	public boolean hasFillColor() {
		return true;
	}

	@Override
	public int getDXMinAff() {
		return fPositionBarre == PositionBarreHistogramme.DROITE ? 0 : -1;
	}

	@Override
	public int getDXMaxAff() {
		return fPositionBarre == PositionBarreHistogramme.DROITE ? 1 : 0;
	}

}
