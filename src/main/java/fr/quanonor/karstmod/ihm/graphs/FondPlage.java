package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Axe;
import fr.velvatec.graphique.Fond;
import fr.velvatec.graphique.Repere;
import fr.velvatec.util.commun.Plage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

/**
 * Colours vertical bands over index ranges of the horizontal axis, each covering a percentage band
 * of the drawing height.
 */
public class FondPlage extends Fond {
    /**
     * Plage qui définie le colorage
     */
    private final List<Plage> fPlages;

    /**
     * hauteur du bas de la bande colorée en % des bornes des graphique
     */
    private final double fPcBas;

    /**
     * hauteur du haut de la bande colorée en % des bornes des graphique
     */
    private final double fPcHaut;

    /**
     * Gestion du remplissage coté droit.
     * <p>Si <code>true</code>, remplissage également sur la divison de '0' à '1', dans le cas ou le max est à '0' et le min à -1</p>
     */
    private boolean fFillDroite = true;

    /**
     * Constructeur avec nom et paramètres
     *
     * @param pNom      Nom
     * @param pPlages   plages à afficher
     * @param pPourcentBas hauteur du bas de la bande colorée en % des bornes des graphique
     * @param pPourcentHaut hauteur du haut de la bande colorée en % des bornes des graphique
     */
    public FondPlage(final String pNom, final List<Plage> pPlages, final double pPourcentBas, final double pPourcentHaut) {
        super(pNom);
        fPlages = pPlages;
        fPcBas = pPourcentBas;
        fPcHaut = pPourcentHaut;

    }

    @Override
    public FondPlage clone() {
        // This constructor adds a default Plage(0,0), so the list is cleared before this object's
        // ranges are copied in.
        final FondPlage clone = new FondPlage(fNom, fPcBas, fPcHaut);
        clone.fColor = this.fColor;
        clone.fFillColor = this.fFillColor;
        clone.fStroke = this.fStroke;
        clone.fVisible = this.fVisible;
        clone.fPlages.clear();
        clone.fPlages.addAll(this.fPlages);
        return clone;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(fPcBas);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(fPcHaut);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((fPlages == null) ? 0 : fPlages.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FondPlage other = (FondPlage) obj;
        if (Double.doubleToLongBits(fPcBas) != Double.doubleToLongBits(other.fPcBas)) {
            return false;
        }
        if (Double.doubleToLongBits(fPcHaut) != Double.doubleToLongBits(other.fPcHaut)) {
            return false;
        }
        if (fPlages == null) {
            if (other.fPlages != null) {
                return false;
            }
        } else if (!fPlages.equals(other.fPlages)) {
            // The list is compared again element by element; the size check keeps
            // other.fPlages.get(i) from going out of range.
            if (fPlages.size() != other.fPlages.size()) {
                return false;
            }
            for (int i = 0; i < fPlages.size(); i++) {
                if (!other.fPlages.get(i).equals(fPlages.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Constructeur avec nom
     *
     * @param pNom      Nom
     */
    public FondPlage(final String pNom) {
        // By default the band covers the full height, from 0 to 100 percent.
        this(pNom, new ArrayList<>(), 0, 100);
    }

    /**
     * Constructeur
     *
     * @param pNom      Nom
     * @param pPourcentBas hauteur du bas de la bande colorée en % des bornes des graphique
     * @param pPourcentHaut hauteur du haut de la bande colorée en % des bornes des graphique
     */
    public FondPlage(final String pNom, final double pPourcentBas, final double pPourcentHaut) {
        this(pNom, new ArrayList<>(), pPourcentBas, pPourcentHaut);
        fPlages.add(new Plage(0, 0));
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        if (!fVisible) {
            return;
        }
        // The loop runs over a copy, so a change made to fPlages during drawing does not disturb
        // the iteration.
        final List<Plage> plages = new ArrayList<>(fPlages);
        for (final Plage plage : plages) {
            dessine(pG, pRepere, plage);
        }
    }

    /**
     * Méthode privée, dessine une plage
     *
     *  @param pG graphiques
     * @param pRepere repère
     * @param pPlage plage      à afficher
     */
    private void dessine(final Graphics pG, final Repere pRepere, final Plage pPlage) {
        if (!fVisible) {
            return;
        }
        final Axe axeH = pRepere.getAxeH();
        final Color oldColor = pG.getColor();
        final Rectangle drawRect = axeH.getRepere().getDrawingRectangle();
        // A range from Integer.MIN_VALUE to Integer.MAX_VALUE stands for the whole series and
        // outlines the drawing rectangle.
        if ((pPlage.getIndiceMin() == Integer.MIN_VALUE) && (pPlage.getIndiceMax() == Integer.MAX_VALUE)) {  // toute la série
            pG.setColor(fFillColor);
            pG.drawRect((int) drawRect.getX(), (int)drawRect.getY(), (int)drawRect.getWidth(), (int)drawRect.getHeight());
        } else if (pPlage.getIndiceMin() != pPlage.getIndiceMax()) {  // plage avec au moins deux points
            final int ybas = (int) drawRect.getMinY();
            final int yhaut = (int) drawRect.getMaxY();

            // The percentages are measured from the rectangle's minimum y; for example, with y
            // from 0 to 200 and fPcBas=25, y0 is 50.
            final int y0 = (int) (ybas + (yhaut - ybas) * fPcBas / 100.);
            final int y1 = (int) (ybas + (yhaut - ybas) * fPcHaut / 100.);
            final int x0 = (int) axeH.valToPix(pPlage.getIndiceMin());
            // With fFillDroite set, the band extends one index further right, so the last index of
            // the range is covered.
            final int x1 = (int) axeH.valToPix(pPlage.getIndiceMax() + (fFillDroite ? 1 : 0));
            pG.setColor(fFillColor);
            pG.fillRect(x0, Math.min(y0,y1), x1 - x0 - 1, Math.abs(y1 - y0));
            if (fStroke != null) {
                final Stroke oldStroke = ((Graphics2D) pG).getStroke();
                pG.setColor(fColor);
                ((Graphics2D) pG).setStroke(fStroke);
                pG.drawLine(x0, y0, x0, y1);
                pG.drawLine(x1, y0, x1, y1);
                ((Graphics2D) pG).setStroke(oldStroke);
            }
        }
        pG.setColor(oldColor);
    }

    /**
     * Retourne les plages
     *
     * @return les plages
     */
    public List<Plage> getPlages() {
        return fPlages;
    }

    /**
     * This returns Integer.MAX_VALUE when there are no ranges.
     */
    public int getMin() {
        int min = Integer.MAX_VALUE;
        for (final Plage p : fPlages) {
            min = Math.min(p.getIndiceMin(), min);
        }
        return min;

    }

    /**
     * This returns Integer.MIN_VALUE when there are no ranges.
     */
    public int getMax() {
        int max = Integer.MIN_VALUE;
        for (final Plage p : fPlages) {
            max = Math.max(p.getIndiceMax(), max);
        }
        return max;
    }

    @Override
    public boolean hasYMinMax() {
        // This background has no y extent, so getYMin and getYMax throw and callers must check
        // this method first.
        return false;
    }

    @Override
    public double getYMin() {
        throw new RuntimeException("Should not be called : test hasYMinMax before");
    }

    @Override
    public double getYMax() {
        throw new RuntimeException("Should not be called : test hasYMinMax before");
    }

    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getColor());
        pGraphics2d.fillRect(0, 0, pWidth, pHeight);
    }

    public boolean isFillDroite() {
        return fFillDroite;
    }

    public void setFillDroite(final boolean pFillDroite) {
        fFillDroite = pFillDroite;
    }
}
