/*
 * Keeps one burst per index, at abscissa dx*indice + xMin. Each burst is held both as a point
 * object and as its Y in the inherited series. setRafale appends, pads or replaces bursts and
 * widens the Y bounds. dessine lets each visible burst draw itself. removeFirst drops the oldest
 * burst and shifts the X range by dx.
 */
package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class CourbeRafale extends Courbe {
    private final List<PointCourbeRafale> fPoints = new ArrayList<PointCourbeRafale>();
    private final int fTailleMaxiRafale;
    private final Color[] fCouleurs;
    private int fIndiceCouleur = 0;
    
    public CourbeRafale(String nom, double pXMin, double pDx,
            int pTailleMaxiRafale, Color[] pCouleurs) {
        super(nom, pXMin, pDx);
        fTailleMaxiRafale = pTailleMaxiRafale;
        fCouleurs = pCouleurs;
    }

    public void setRafale(int indice, double[] pRafale) {
        PointCourbeRafale point = new PointCourbeRafale(getDx() * indice
                + xMin, pRafale, getDx());
        
        // Colors cycle with a call counter, not with the index, so rewriting an index still
        // advances to the next color.
        point.setCouleur(fCouleurs[(fIndiceCouleur++)%fCouleurs.length]);
        
        // Writing index 0 restarts the Y bounds; other calls only widen them.
        if (indice == 0) {
            yMin = Float.POSITIVE_INFINITY;
            yMax = Float.NEGATIVE_INFINITY;        
        }
        
        if (indice == fY.size()) {
            fY.ajouter(point.getY());
            fPoints.add(point);
        }
        else if (indice > fY.size()) {
            // les indices manquants sont comblés par des points vides
            for (int i = fY.size(); i < indice; i++) {
                fY.ajouter(Double.NaN);
                fPoints.add(null);
            }
            fY.ajouter(point.getY());
            fPoints.add(point);
        } else if (indice < fY.size()) {    
            fY.set(indice, point.getY());
            fPoints.set(indice, point);
        } 

        // The X range ends one maximum burst width past the last abscissa. With dx=2, xMin=0, five
        // points and width 10, this gives 8 + 10 = 18.
        xMax = getDx() * (fY.size() - 1) + xMin + fTailleMaxiRafale;
        if (!Double.isNaN(point.getY())){
            yMin = Math.min(yMin, point.getYMin());
            yMax = Math.max(yMax, point.getYMax());
        }
    }

    @Override
    public void dessine(Graphics g, double pXMin, double pXMax, int pPasAffichage) {
        if (!isVisible() || size() < 1 || fRepere == null) {
            return;
        }

        int i0 = Math.max(0, (int) ((pXMin - getXMin()) / getDx()) - 1);
        int i1 = Math.min(size(), (int) ((pXMax - getXMin()) / getDx()) + 2);
        PointCourbeRafale pt;
        for (int j = i0; j < i1; j += pPasAffichage) {
            // Padded indices hold null and are skipped.
            pt = (PointCourbeRafale) get(j);
            if (pt != null) {
                pt.dessine(g, fRepere);
            }
        }
    }

    @Override
    public PointGraphique get(int pIndice) {
        return fPoints.get(pIndice);
    }

    @Override
    public void removeFirst() {
        // This is checked before removal. The bounds are rescanned over the remaining bursts only
        // when the removed Y equaled one of them.
        boolean kBornes = yMin == fY.get(0) || yMax == fY.get(0);
        fY.supprime(0);
        fPoints.remove(0);
        // Shifts the X origin by one step dx, so the abscissas stay consistent.
        xMin += getDx();
        xMax += getDx();
        
        if (kBornes){
            yMin = Float.POSITIVE_INFINITY;
            yMax = Float.NEGATIVE_INFINITY;        
    
            for (PointCourbeRafale point:fPoints){
                if (point != null && !Double.isNaN(point.getY())) {
                    yMin = Math.min(yMin, point.getYMin());
                    yMax = Math.max(yMax, point.getYMax());
                }
            }
        }
    }
}
