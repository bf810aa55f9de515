package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Axe;
import fr.velvatec.graphique.Fond;
import fr.velvatec.graphique.Repere;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Fills the horizontal strip between fMin and fMax across the whole width of the horizontal axis,
 * with an optional outline on its two edges.
 */
public class BandeHorizontale extends Fond {
    /**
     * valeur y min de la plage
     */
    private final double fMin;
    /**
     * valeur y max de la plage
     */
    private final double fMax;


    /**
     * Constructeur avec nom
     *
     * @param pNom      Nom
     * @param pMin      valeur y min de la plage
     * @param pMax      valeur y max de la plage
     * @param pColor    couleur pour le contour
     * @param pFillColor couleur interieure
     */
    public BandeHorizontale(final String pNom, final double pMin, final double pMax, final Color pColor, final Color pFillColor) {
        super(pNom);
        fMin = pMin;
        fMax = pMax;
        fColor = pColor;
        fFillColor = pFillColor;
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        // An inverted range (fMin greater than fMax) draws nothing rather than a negative-height
        // rectangle.
        if (fVisible && fMin <= fMax) {
            final Color oldColor = pG.getColor();
            final Axe axeH = pRepere.getAxeH();
            final Axe axeV = pRepere.getAxeV();

            // y0 comes from fMin and y1 from fMax, so fillRect starts at y1; the code expects the
            // vertical axis to put larger values higher on screen.
            final int y0 = (int) axeV.valToPix(fMin);
            final int y1 = (int) axeV.valToPix(fMax);
            final int x0 = (int) axeH.valToPix(axeH.getMin());
            final int x1 = (int) axeH.valToPix(axeH.getMax());

            pG.setColor(fFillColor);
            // The +1 keeps both edge pixels inside the fill, so fMin equal to fMax still gives a
            // one-pixel-high strip.
            pG.fillRect(x0, y1, x1 - x0 + 1, y0 - y1 + 1);
            if (fStroke != null) {
                // The stroke is saved and restored so later drawing on the same Graphics is
                // unaffected.
                final Stroke oldStroke = ((Graphics2D) pG).getStroke();
                pG.setColor(fColor);
                ((Graphics2D) pG).setStroke(fStroke);
                pG.drawLine(x0, y0, x1, y0);
                pG.drawLine(x0, y1, x1, y1);
                ((Graphics2D) pG).setStroke(oldStroke);
            }
            // The caller's colour is restored after the fill and outline colours have been set.
            pG.setColor(oldColor);
        }
    }

    @Override
    public double getYMax() {
        return fMax;
    }

    @Override
    public double getYMin() {
        return fMin;
    }

    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getColor());
        pGraphics2d.fillRect(0, 0, pWidth, pHeight);
    }
}
