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

/**
 * Trace la courbe en temps que ligne.
 */
public class Ligne implements ITypeDessin {

    private Stroke fStroke = new BasicStroke(1);

    /**
     * Trace les points de la courbe dans l'intervalle spécifié.
     * 
     * @param pCourbe
     *            la série à tracer
     * @param pG
     *            le contexte graphique
     * @param pXMin
     *            valeur minimale en X à prendre en compte
     * @param pXMax
     *            valeur maximale en X à prendre en compte
     * @param pPasAffichage
     *            le pas avec lequel les points sont trac√©s
     */
    @Override
    public void dessine(final Serie pCourbe, final Graphics pG, final double pXMin, final double pXMax, final int pPasAffichage) {

        // Only the index range of the series is drawn; the X bounds are used solely to pick that
        // range.
        final Plage plage = pCourbe.plageFor(pXMin, pXMax);

        final int i0 = plage.getIndiceMin(); // indice du premier point
        final int i1 = plage.getIndiceMax(); // indice maximal de la plage

        // An empty range starting past the end draws nothing and leaves the stroke untouched.
        if (i0 >= pCourbe.size()) {
            return;
        }

        final Axe axeH = pCourbe.getRepere().getAxeH();
        final Axe axeV = pCourbe.getRepere().getAxeV();

        // The caller's stroke is saved so it can be put back after drawing, since the stroke is
        // shared graphics state.
        final Stroke oldStroke = ((Graphics2D) pG).getStroke();

        ((Graphics2D) pG).setStroke(fStroke);

        // At least two indices are needed for one segment; a single point draws nothing.
        if (i0 < i1) { // il ya quelque chose a tracer...

            double x0 = axeH.valToPix(pCourbe.getX(i0)); // pixel courant x
            double y0 = axeV.valToPix(pCourbe.getY(i0)); // pixel courant y

            double x1;
            double y1;

            try {
                // Points are taken every pPasAffichage indices and the loop stops before i1, so
                // the last index is never reached. With i0=0, i1=10 and a step of 3, the segments
                // join 0-3, 3-6 and 6-9.
                for (int j = i0 + pPasAffichage; j < i1; j = j + pPasAffichage) {

                    x1 = axeH.valToPix(pCourbe.getX(j)); // pixel suivant x
                    final double valY = pCourbe.getY(j);
                    y1 = axeV.valToPix(valY); // pixel suivant y

                    // A segment is skipped when either end maps to a non-finite pixel, which
                    // leaves a gap in the curve instead of a line drawn to an undefined
                    // coordinate.
                    if (Double.isFinite(y1) && Double.isFinite(y0)) {

                        // The colour is chosen per segment from the Y value of its end point, so
                        // subclasses can colour by value.
                        pG.setColor(getColor(pCourbe, valY));

                        pG.drawLine((int) x0, (int) y0, (int) x1, (int) y1);
                    }

                    // The end point becomes the next start even after a skipped segment, so
                    // drawing picks up again right after the gap.
                    x0 = x1;
                    y0 = y1;
                } // for
            } // try

            catch (final ArrayIndexOutOfBoundsException e) {
                // ok
            }
        } // if

        ((Graphics2D) pG).setStroke(oldStroke);

    }// dessine

    @Override
    public Stroke getStroke() {
        return fStroke;
    }

    @Override
    public void setStroke(final Stroke pStroke) {
        // A null stroke falls back to a one-pixel stroke, so fStroke is never null.
        if (pStroke == null) {
            fStroke = new BasicStroke(1);
        } else {
            fStroke = pStroke;
        }
    }

    /**
     * Retourne la couleur du segment tracé pour la valeur fournie.
     * 
     * @param pCourbe la série tracée
     * @param pY la valeur en Y du point
     * @return la couleur du segment
     */
    protected Color getColor(final Serie pCourbe, final double pY) {
        return pCourbe.getCouleur();
    }

    @Override
    public Element getDomElement(final Document pDoc) {
        final Element root = pDoc.createElement(MapXmlGraph.getInstance().getNomElement(ITypeDessin.class));

        // stroke
        root.appendChild(XmlUtils.createStrokeNode(pDoc, (BasicStroke) fStroke));

        return root;
    }

    @Override
    public void setProperties(Node pNoeud) {
        setStroke(XmlUtils.getStroke(pNoeud));
    }

    @Override
    public boolean hasFillColor() {
        return false;
    }

    @Override
    public Color getFillColor() {
        return null;
    }

    @Override
    public void setFillColor(final Color pCOlor) {
        // rien
    }

    @Override
    public int getDXMinAff() {
        return 0;
    }

    @Override
    public int getDXMaxAff() {
        return 0;
    }

}
