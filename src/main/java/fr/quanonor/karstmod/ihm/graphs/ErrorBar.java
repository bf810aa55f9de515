package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.PointGraphique;
import fr.velvatec.graphique.Repere;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Draws a point with a vertical bar from fYMin to fYMax and a horizontal tick at each end.
 */
public class ErrorBar extends PointGraphique {
    private final double fYMin;
    private final double fYMax;
    private int fDiametre;
    private final int fWidth ;

    /**
     * Constructeur
     *
     * @param pYMin Valeur Y inférieure
     * @param pY Ordonnée du point
     * @param pYMax Valeur Y supérieure
     * @param pX Abscisse du point
     * @param pWidth largeur en pixels des traits horizontaux de la barre
     * @param pDiametre Diamètre en pixels du point
     */
    public ErrorBar(final double pYMin, final double pY, final double pYMax, final double pX, final int pWidth, final int pDiametre) {
        super(pX, pY);
        fYMin = pYMin;
        fYMax = pYMax;
        fDiametre = pDiametre;
        fWidth = pWidth;
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        pG.setColor(getCouleur());
        final double yVal = pRepere.getAxeV().valToPix(y);
        final int yPix = (int) yVal;
        final int yMinPix = (int) pRepere.getAxeV().valToPix(fYMin);
        final int yMaxPix =  (int) pRepere.getAxeV().valToPix(fYMax);
        final int xPix = (int) pRepere.getAxeH().valToPix(x);
        // A non-finite y leaves nothing drawn, but the colour has already been set on pG.
        if (!java.lang.Double.isFinite(yVal)) {
            return;
        }



        // The oval is offset by half the diameter so it is centred on the point; for example, a
        // diameter of 6 starts it 3 pixels left and 3 pixels up.
        pG.fillOval(xPix - fDiametre / 2, yPix - fDiametre / 2, fDiametre, fDiametre);
        pG.drawLine(xPix, yMinPix, xPix, yMaxPix);
        ((Graphics2D) pG).setStroke(new BasicStroke(2.0f));
        // With an odd fWidth, integer halving shortens each tick; for example, a width of 5 spans
        // from xPix-2 to xPix+2.
        pG.drawLine( xPix - fWidth / 2, yMinPix, xPix + fWidth / 2,  yMinPix);
        pG.drawLine(xPix - fWidth / 2, yMaxPix, xPix + fWidth / 2, yMaxPix);
        ((Graphics2D) pG).setStroke(new BasicStroke(1.0f));


    }

    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int pX, final int pY, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getCouleur());
        pGraphics2d.fillOval(pX - pHeight / 2, pY, pHeight, pHeight);
        pGraphics2d.drawLine(pX, pY, pX, pY + pHeight);
    }

    /**
     * @return the diametre
     */
    @Override
    public int getDiametre() {
        return fDiametre;
    }

    /**
     * @param pDiametre the diametre to set
     */
    @Override
    public void setDiametre(final int pDiametre) {
        fDiametre = pDiametre;
    }

}
