package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Représente une courbe affichée en diagramme radar. Chaque point de la courbe
 * dispose d'un angle et d'une longueur.
 * 
 */
public class CourbeRadar extends Courbe {

    /** Indique si cette courbe est le premier élément du diagramme. */
    private boolean first;

    /** Ensemble de points de la courbe. */
    private final List<Point2D> points = new ArrayList<Point2D>();

    /**
     * Crée une instance à partir des propriétés données.
     * 
     * @param nom
     *            le nom de la courbe
     * @param pColor
     *            la couleur de la courbe
     */
    public CourbeRadar(String nom, Color pColor) {
        // Built with xMin=0 and dx=1. The radar points are kept separately in points.
        super(nom, 0, 1);
        setCouleur(pColor);
    }

    /**
     * Permet d'indiquer si cette courbe est le premier élément du diagramme.
     * 
     * @param pFirst
     *            true si il s'agit de la première courbe du diagramme
     */
    public void setFirst(boolean pFirst) {
        first = pFirst;
    }

    /**
     * Retourne true si cette courbe est le premier élément du diagramme.
     * 
     * @return true si il s'agit de la première courbe du diagramme
     */
    public boolean isFirst() {
        return first;
    }

    /**
     * Supprime tous les points de cette courbe.
     */
    public void clearPoints() {
        points.clear();
    }

    /**
     * Ajoute un point à la courbe.
     * 
     * @param x
     *            l'angle du point en degrés
     * @param y
     *            la longueur du point en pixels
     */
    public void addPoint(int x, int y) {
        // Coordinates are polar: the angle in degrees and the length in pixels, stored in a
        // Point2D.
        points.add(new Point2D.Double(x, y));
    }

    /**
     * Retourne la liste des points composant cette courbe. La liste ne peut pas
     * être modifiée.
     * 
     * @return la liste des points de la courbe
     */
    public List<Point2D> getPoints() {
        // Read-only view of the internal list, which still reflects later changes.
        return Collections.unmodifiableList(points);
    }

}
