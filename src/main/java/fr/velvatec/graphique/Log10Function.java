/*
 * Maps values to base-10 logarithms and back, and lists the grid values for a logarithmic axis.
 * Both grid methods ignore their bounds and count and call valeursQuadrillage. That method reads
 * the visible value range from the axis's drawing rectangle, takes the multiples 1 to 10 of each
 * power of ten within it, adds the axis position, and returns the values sorted.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Vecteur;

import java.util.Arrays;

/**
 * Échelle logarithmique en base 10.
 */
public class Log10Function implements ScaleFunction {

    @Override
    public double transform(final double pX) {
        return Math.log10(pX);
    }

    @Override
    public double revert(final double pX) {
        return Math.pow(10, pX);
    }

    @Override
    public double[] valeursQuadrillageIntervalle(final double pMin, final double pMax, final Axe pAxe, final double pPositionAxe, final double pNombre) {
        return valeursQuadrillage(pAxe, pPositionAxe);
    }

    @Override
    public double[] valeursQuadrillageNombre(double pMin, double pMax, Axe pAxe, double pPositionAxe, int pNombre) {
        return valeursQuadrillage(pAxe, pPositionAxe);
    }

    private double[] valeursQuadrillage(final Axe pAxe, final double pPositionAxe)
    {
        Vecteur v = new Vecteur(100, 100);
        double M;
        double m;

        if (pAxe instanceof AxeH) {
            M = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMaxX());
            m = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMinX());
        } else {
            M = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMaxY());
            m = pAxe.pixToVal((int) pAxe.getRepere().getDrawingRectangle().getMinY());
        } 
        // The two ends can come back in either order, so they are swapped to make m the smaller.
        double tmp = M;
        M = Math.max(m, M);
        m = Math.min(m, tmp);
        // For m=0.5 and M=30, this keeps 1 to 10, then 10, 20 and 30.
        for (double x = 1; x <= M; x *= 10) {
            for (double s = 1; s <= 10; s++) {
                final double p = x * s;
                if (p >= m && p <= M) {
                    v.ajouter(x * s);
                }
            }
        }
        double x;
        // This stops one decade below m, and the loop after it fills that decade: for m=0.05 it
        // stops at x=0.01, which adds 0.05 to 0.1.
        for (x = 0.1; x >= m; x /= 10) {
            for (double s = 1; s <= 10; s++) {
                final double p = x * s;
                if (p >= m && p <= M) {
                    v.ajouter(x * s);
                }
            }
        }
        for (double s = 1; s <= 10; s++) {
            final double p = x * s;
            if (p >= m && p <= M) {
                v.ajouter(x * s);
            }
        }
        
        // The axis position is added so a grid line falls on it.
        v.ajouter(pPositionAxe);

        double[] res = v.toArray();
        
        Arrays.sort(res);
        
        return res;
    }
}
