/*
 * Leaves values unchanged in both directions and supplies a fixed, non-linear set of grid values.
 * Both grid methods return that same set whatever the bounds, axis, axis position or requested
 * count.
 */
package fr.velvatec.graphique;

/**
 * Fonction Exp10 pour transformation des ordonnées et calcul des valeurs de
 * quadrillage.
 * 
 */
public class Exp10Function implements ScaleFunction {

    @Override
    public double transform(double pX) {
        return pX;
    }

    @Override
    public double revert(double pX) {
        return pX;
    }

    @Override
    public double[] valeursQuadrillageIntervalle(double pMin, double pMax, Axe pAxe,
            double pPositionAxe, double pNombre) {
        return valeursQuadrillage(pMin, pMax, pAxe, pPositionAxe);
    }

    @Override
    public double[] valeursQuadrillageNombre(double pMin, double pMax, Axe pAxe,
            double pPositionAxe, int pNombre) {
        return valeursQuadrillage(pMin, pMax, pAxe, pPositionAxe);
    }

    /**
     * retourne les valeurs de quadrillage (non linéaires)
     */
    private double[] valeursQuadrillage(double pMin, double pMax, Axe pAxe, double pPositionAxe) {
        // Thirteen rising values, built as a new array on each call.
        return new double[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 95, 99, 99.5, 99.75 };
    }

}
