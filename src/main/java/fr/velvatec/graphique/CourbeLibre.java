package fr.velvatec.graphique;

import fr.velvatec.util.commun.Bornes;
import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Classe pour tracer une courbe à partir d'un tableau de points
 * 
 */
public class CourbeLibre extends Serie {
    /**
     * Liste des points caractérisant la courbe.
     */
    protected List<Point2D.Double> fValues;

    /** Drapeau indiquant que la courbe peut être effacée */
    private boolean fEffacable = true;

    /**
     * Strategy that draws the points; the constructor sets a PolyLigne and setProperties reads its
     * XML settings into whichever strategy is current.
     */
    private ITypeDessin fTypeDessin;

    public CourbeLibre(String nom) {
        super(nom);
        // xMin is reset here, but majMinMaxY recomputes it from the points on every add or remove.
        xMin = 0;
        // The initial capacity of 1000 only avoids early reallocations; it is not a size limit.
        fValues = new ArrayList<Point2D.Double>(1000);
        fTypeDessin = new PolyLigne();
    }

    /**
     * @return Returns the effacable.
     */
    public boolean isEffacable() {
        return fEffacable;
    }

    /**
     * @param effacable
     *            The effacable to set.
     */
    public void setEffacable(boolean effacable) {
        fEffacable = effacable;
    }

    /**
     * Ajoute un point à la courbe
     */
    public void add(Point2D.Double pPoint) {
        fValues.add(pPoint);
        majMinMaxY();
    }

    /**
     * Recalcule les min et max sur Y et X sur l'ensemble des points modifiés.
     */
    @Override
    public void majMinMaxY() {
        // Starting from the infinities makes the first non-NaN value win. With no points, or only
        // NaN values, the bounds stay at +inf / -inf.
        xMin = Float.POSITIVE_INFINITY;
        xMax = Float.NEGATIVE_INFINITY;
        yMin = Float.POSITIVE_INFINITY;
        yMax = Float.NEGATIVE_INFINITY;
        double x, y;
        // Full rescan on each call, so add and remove cost O(n). Bulk loading n points costs
        // O(n²).
        for (int i = size() - 1; i >= 0; i--) {
            x = getX(i);
            y = getY(i);
            // NaN coordinates are replaced by the current bound so they never take part in the min
            // or max. Math.min would otherwise return NaN.
            xMin = Math.min(Double.isNaN(x) ? xMin : x, xMin);
            xMax = Math.max(Double.isNaN(x) ? xMax : x, xMax);
            yMin = Math.min(Double.isNaN(y) ? yMin : y, yMin);
            yMax = Math.max(Double.isNaN(y) ? yMax : y, yMax);
        }
    }

    @Override
    public void dessine(Graphics g, double pXMin, double pXMax, int pPasAffichage) {
        // Drawing needs a repère to convert values to pixels. An empty curve is skipped before the
        // strategy is called.
        if (!isVisible() || fRepere == null || size() == 0) {
            return;
        }
        fTypeDessin.dessine(this, g, pXMin, pXMax, pPasAffichage);
    }

    /**
     * Retourne le nombre de points.
     */
    @Override
    public int size() {
        return fValues.size();
    }

    @Override
    public double getX(int indice) {
        return fValues.get(indice).getX();
    }

    @Override
    public double getY(int indice) {
        return fValues.get(indice).getY();
    }

    /**
     * Supprime le point indiqué
     */
    @Override
    public void remove(int indice) {
        fValues.remove(indice);
        majMinMaxY();
    }

    /**
     * Supprime tous les points de la courbe.
     */
    @Override
    public void clear() {
        // A curve marked as not erasable ignores clear() silently.
        if (fEffacable) {
            fValues.clear();
            // After clearing, xMax is made equal to xMin instead of set to infinity, so the X
            // range becomes empty without being inverted.
            xMax = xMin;
            yMin = Double.POSITIVE_INFINITY;
            yMax = Double.NEGATIVE_INFINITY;
        }
    }

    /**
     * @return le numéro d'un point de la courbe en fonction de ses coordonnées
     *         en pixel
     */
    @Override
    public int getIndice(Point pPoint) {
        // Returns 0 when there are no points or all of them are null. That index is invalid on an
        // empty curve.
        Point2D.Double p;
        double d;
        int indice = 0;
        // Only a strictly smaller distance replaces the best one, so on a tie the lowest index
        // wins.
        double distance = Double.MAX_VALUE;
        for (int i = 0; i < fValues.size(); i++) {
            p = fValues.get(i);
            if (p == null) {
                continue;
            }
            // Pixel coordinates are truncated to int before the distance is measured, so the
            // result has pixel precision. Requires fRepere to be non-null.
            d = new Point((int) fRepere.getAxeH().valToPix(p.getX()),
                    (int) fRepere.getAxeV().valToPix(p.getY())).distance(pPoint);
            if (d < distance) {
                indice = i;
                distance = d;
            }
        }
        return indice;
    }

    /**
     * Retourne les coordonnées du point.
     */
    @Override
    public PointGraphique get(int pIndice) {
        return new PointCourbe(getX(pIndice), getY(pIndice));
    }

    /**
     * @return la distance la plus courte entre chaque point et le point
     *         demandé.
     */
    @Override
    public double distance(Point pPoint) {
        // Stays at Double.MAX_VALUE when there are no usable points.
        double distance = Double.MAX_VALUE;
        for (Point2D.Double p : fValues) {
            if (p == null) {
                continue;
            }
            distance = Math.min(distance, new Point(
                    (int) fRepere.getAxeH().valToPix(p.getX()),
                    (int) fRepere.getAxeV().valToPix(p.getY())).distance(pPoint));
        }
        return distance;
    }

    public ITypeDessin getTypeDessin() {
        return fTypeDessin;
    }

    public void setTypeDessin(ITypeDessin pTypeDessin) {
        fTypeDessin = pTypeDessin;
    }

    /**
     * Retourne les Min et Max en y en fonction des x
     */
    @Override
    public Bornes bornesY(double pXMin, double pXMax) {
        // Returns null only for an empty curve. If no point falls inside [pXMin, pXMax], the
        // bounds returned are (+inf, -inf).
        if (size() == 0) {
            return null;
        }
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        double x, y;
        for (Point2D.Double p : fValues) {
            y = p.getY();
            x = p.getX();
            // Both ends are inclusive. A NaN x fails both comparisons and is ignored. Unlike add,
            // this loop does not skip null entries.
            if (x >= pXMin && x <= pXMax) {
                if (y < min) {
                    min = y;
                }
                if (y > max) {
                    max = y;
                }
            }
        }
        return new Bornes(min, max);
    }

    /**
     * Dessine la légende de la courbe.
     * 
     * @param pGraphics2d
     *            contexte graphique
     * @param pX
     *            position en x
     * @param pY
     *            position en y
     * @param pWidth
     *            largeur de la légende
     * @param pHeight
     *            hauteur de la légende
     * @see fr.velvatec.graphique.Serie#dessineLegende(java.awt.Graphics2D, int, int,
     *      int, int)
     */
    @Override
    public void dessineLegende(Graphics2D pGraphics2d, int pX, int pY,
            int pWidth, int pHeight) {
        pGraphics2d.setColor(getCouleur());
        pGraphics2d.setStroke(getTypeDessin().getStroke());
        // Five parallel lines (pY-2 to pY+2), shifted by half the height, draw a line about 5 px
        // thick.
        for (int y = pY - 2; y <= pY + 2; y++) {
            pGraphics2d.drawLine(pX, y + pHeight / 2, pX + pWidth, y + pHeight
                    / 2);
        }
    }

    /**
     * Obtention des informations à écrire dans le fichier xml description de la
     * {@link CourbeLibre}.
     * 
     * @param pDoc
     * @see fr.velvatec.graphique.Serie#getDomElement(Document)
     */
    @Override
    public Element getDomElement(Document pDoc) {
        Element elt = super.getDomElement(pDoc);

        // Adds the drawing strategy as a child element, the counterpart of what setProperties
        // reads back.
        elt.appendChild(fTypeDessin.getDomElement(pDoc));
        
        return elt;
    }

    /**
     * Lecture des informations pour initialiser la {@link CourbeLibre}.
     * 
     * @param pNoeud
     * @see fr.velvatec.graphique.Serie#setProperties(Node)
     */
    @Override
    public void setProperties(Node pNoeud) {
        super.setProperties(pNoeud);

        Node n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance()
                .getNomElement(ITypeDessin.class));
        // Without this child element the current strategy keeps its settings and only a warning is
        // logged.
        if (n != null) {
            fTypeDessin.setProperties(n);
        } else {
            Log.getInstance().warn(
                    Messages.getString("Courbe.2") //$NON-NLS-1$
                            + MapXmlGraph.getInstance().getNomElement(ITypeDessin.class)
                            + Messages.getString("Repere.3")); //$NON-NLS-1$
        }
    }

    @Override
    public Plage plageFor(double pXMin, double pXMax) {
        // Always the whole list, whatever the bounds requested. The points are not assumed to be
        // sorted by X.
        return new Plage(0, fValues.size());
    }

}
