/*
 * Draws a series as a single vertical line at the abscissa of its first point, spanning the
 * vertical axis or the configured yMin/yMax bounds, and can shade the plot area to the left or
 * right of that line. dessine converts values to pixels through the series' frame axes and swaps
 * the Graphics2D stroke only for the line itself. getDomElement and setProperties write and read
 * the fill side, the optional bounds, the stroke and the fill colour as XML attributes and child
 * nodes.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.xml.XmlUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SeparateurVertical implements ITypeDessin {

    /** Nom de l'attribut XML de définition de la zone de remplissage */
    private static final String DOM_FILL_VERTICAL = "fillVertical"; //$NON-NLS-1$
    /** Nom de l'attribut XML de définition de la valeur minimale de la courbe */
    private static final String DOM_Y_MIN = "yMin";
    /** Nom de l'attribut XML de définition de la valeur maximale de la courbe */
    private static final String DOM_Y_MAX = "yMax";

    private Color fFillColor;
    private Stroke fStroke;
    /** Définit s'il y a une zone de "fill color" et si oui où */
    private FillVertical fFillVertical;
    /**
     * Null means the vertical axis minimum is used; setYMin stores null for NaN or infinite input.
     */
    private Double fYMin;
    private Double fYMax;

    public SeparateurVertical() {
        fStroke = new BasicStroke(1f);
    }

    @Override
    public void dessine(Serie pCourbe, Graphics pG, double pXMin, double pXMax, int pPasAffichage) {
        // Unless the side is NONE, the fill colour is derived at each drawing: when the series has
        // a colour, its RGB with alpha 10 replaces any colour set before; when neither exists,
        // fully transparent black is used.
        if (fFillVertical != FillVertical.NONE) {
            if ((fFillColor == null) && (pCourbe.getCouleur() == null)) {
                fFillColor = new Color(0, 0, 0, 0);
            } else if (pCourbe.getCouleur() != null) {
                fFillColor = new Color(pCourbe.getCouleur().getRed(), pCourbe.getCouleur().getGreen(), pCourbe.getCouleur().getBlue(),
                        10);
            }
        }
        Axe axeH = pCourbe.getRepere().getAxeH();
        Axe axeV = pCourbe.getRepere().getAxeV();
        // Only the first point is used; the other points of the series play no part in the
        // drawing.
        int x = (int) axeH.valToPix(pCourbe.getX(0));
        int y0;
        if (fYMin == null) {
            y0 = (int) axeV.valToPix(axeV.getMin());
        } else {
            y0 = (int) axeV.valToPix(fYMin);
        }
        int y1;
        if (fYMax == null) {
            y1 = (int) axeV.valToPix(axeV.getMax());
        } else {
            y1 = (int) axeV.valToPix(fYMax);
        }
        // The pixel bounds may come in either order, so the top edge is the smaller one: y0=300
        // and y1=50 give a rectangle starting at 50 with height 250.
        int height = Math.max(y0, y1) - Math.min(y0, y1);

        if (fFillVertical == FillVertical.LEFT) {
            // LEFT starts one pixel right of the axis minimum and ends at the line: with xMin=40
            // and x=200, the rectangle starts at 41 and is 160 wide.
            int xMin = (int) axeH.valToPix(axeH.getMin());
            pG.setColor(fFillColor);
            pG.fillRect(xMin + 1, Math.min(y0, y1), x - xMin, height);
        } else if (fFillVertical == FillVertical.RIGHT) {
            // RIGHT includes the axis maximum pixel: with x=200 and xMax=500, the width is 301.
            int xMax = (int) axeH.valToPix(axeH.getMax());
            pG.setColor(fFillColor);
            pG.fillRect(x, Math.min(y0, y1), xMax - x + 1, height);
        }
        // The previous stroke is restored after the line so that later drawing on the same
        // Graphics keeps its own stroke.
        Stroke oldStroke = ((Graphics2D) pG).getStroke();
        ((Graphics2D) pG).setStroke(fStroke);
        pG.setColor(pCourbe.getCouleur());
        pG.drawLine(x, y0, x, y1);
        ((Graphics2D) pG).setStroke(oldStroke);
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
        // A null stroke falls back to a 1-pixel BasicStroke, so fStroke is never null.
        if (pStroke == null) {
            fStroke = new BasicStroke(1f);
        } else {
            fStroke = pStroke;
        }
    }

    public FillVertical getFillVertical() {
        return fFillVertical;
    }

    public void setFillVertical(FillVertical pFillVertical) {
        fFillVertical = pFillVertical;
    }

    @SuppressWarnings("boxing")
    public void setYMin(Double pYMin) {
        // Non-finite values clear the bound, which makes dessine fall back to the vertical axis
        // limit.
        if (Double.isFinite(pYMin)) {
            fYMin = pYMin;
        } else {
            fYMin = null;
        }
    }

    @SuppressWarnings("boxing")
    public void setYMax(Double pYMax) {
        if (Double.isFinite(pYMax)) {
            fYMax = pYMax;
        } else {
            fYMax = null;
        }
    }

    @Override
    public int getDXMaxAff() {
        return 0;
    }

    @Override
    public int getDXMinAff() {
        return 0;
    }

    /**
     * Produit l'élément DOM décrivant l'objet
     * 
     * @param pDoc
     *            Le document DOM de type XML
     * @return L'élément DOM
     */
    @Override
    @SuppressWarnings("boxing")
    public Element getDomElement(Document pDoc) {
        // The element name comes from the mapping for ITypeDessin, not for this class; bounds and
        // the fill side are written only when set, so unset bounds stay null on reading.
        Element root = pDoc.createElement(MapXmlGraph.getInstance().getNomElement(ITypeDessin.class));
        if (fFillVertical != null) {
            root.setAttribute(DOM_FILL_VERTICAL, String.valueOf(fFillVertical));
        }
        if (fYMin != null) {
            root.setAttribute(DOM_Y_MIN, String.valueOf(fYMin));
        }
        if (fYMax != null) {
            root.setAttribute(DOM_Y_MAX, String.valueOf(fYMax));
        }
        // Description du format de tracé : couleur et stroke
        root.appendChild(XmlUtils.createStrokeNode(pDoc, (BasicStroke) fStroke));
        root.appendChild(XmlUtils.createColorNode(pDoc, fFillColor));
        return root;
    }

    /**
     * Affecte les attributs de l'objet en provenance du noeud de description XML
     * 
     * @param pNoeud
     */
    @Override
    public void setProperties(Node pNoeud) {
        // A missing fillVertical attribute gives NONE; yMin and yMax are touched only when
        // present, and their NaN default passes through the setters, which turn it into null.
        setFillVertical(FillVertical.valueOf(XmlUtils.getAttributeStringValue(pNoeud, DOM_FILL_VERTICAL, FillVertical.NONE.toString())));
        if (XmlUtils.attributeExists(pNoeud, DOM_Y_MIN)) {
            setYMin(XmlUtils.getAttributeDoubleValue(pNoeud, DOM_Y_MIN, Double.NaN));
        }
        if (XmlUtils.attributeExists(pNoeud, DOM_Y_MAX)) {
            setYMax(XmlUtils.getAttributeDoubleValue(pNoeud, DOM_Y_MAX, Double.NaN));
        }
        // Description du format de tracé : couleur et stroke
        setStroke(XmlUtils.getStroke(pNoeud));
        // This colour can still be replaced at drawing time by the derived series colour when the
        // fill side is not NONE.
        setFillColor(XmlUtils.getColor(pNoeud));
    }
}
