package fr.velvatec.graphique;

import fr.velvatec.util.commun.Bornes;
import fr.velvatec.util.commun.Plage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Une sèrie de points est une autre présentation d'une courbe. Dans ce cas chaque point (position en X, position en Y) forme un point
 * reprèsentè par un rond. Aucun ligne n'est tracèe entre les points.
 * La sèrie de points ne dèpend pas des units de tracè.
 * 
 */
public class NuageDePoint extends Serie {

    /** Liste des points de la série */
    private final List<PointGraphique> fPoints;


    /**
     * Crée un nouveau nuage de points initialisé.
     * 
     * @param nom
     *          nom de la série
     */
    public NuageDePoint(final String nom) {
        super(nom);
        
        fPoints = new ArrayList<PointGraphique>();

        setCursorable(false);

    }

    /**
     * Ajoute un point à la série.
     * 
     * @param p
     *            le point à ajouter.
     */
    public void ajouterPoint(final PointGraphique p) {
        int i;
        for (i = 0; i < fPoints.size(); ++i) {
            // A null slot left in the list is reused before the list grows.
            if (fPoints.get(i) == null) {
                fPoints.set(i, p);
                break;
            }
        }
        if (i == fPoints.size()) {
            fPoints.add(p);
        }

        // Min and max are updated from the added point, so p must not be null.
        majMinMax(p.getX(), p.getY());
    }

    @Override
    public void dessine(final Graphics g, final double pXMin, final double pXMax, final int pPasAffichage) {
        // Points are drawn individually and the X bounds and step are ignored. A list modified
        // while drawing just stops the pass.
        if (isVisible() && size() >= 1 && fRepere != null) {
            try {
                for (PointGraphique p : fPoints) {
                    if (p != null) {
                        p.dessine(g, fRepere);
                    }
                }
            } catch (final ConcurrentModificationException e) {
                // ok
            }
        }
    }

    @Override
    public void clear() {
        fPoints.clear();
        razMinMax();
    }

    @Override
    public int size() {
        return fPoints.size();
    }

    @Override
    public double getX(final int indice) {
        return fPoints.get(indice).getX();
    }

    @Override
    public double getY(final int indice) {
        return fPoints.get(indice).getY();
    }

    /**
     * Pas possible pour un nuage de points.
     */
    public PointCourbe pointSuivantCurseur(final int dIndice) {
        return null;
    }

    @Override
    public void remove(final int indice) {
        fPoints.remove(indice);
        // Removing shifts the later indices down, and the min and max are recomputed over the
        // remaining points.
        majMinMax();
    }

    public PointCourbe getPointCourbeSelectionne() {
        return null;
    }

    @Override
    public PointGraphique get(final int pIndice) {
        return fPoints.get(pIndice);
    }

    @Override
    public double distance(final Point pPoint) {
        double distance = Double.MAX_VALUE;
        for (PointGraphique p : fPoints) {
            if (p != null) {
                distance = Math.min(distance, new Point((int) fRepere.getAxeH().valToPix(p.getX()), (int) fRepere.getAxeV().valToPix(p.getY())).distance(pPoint));
            }
        }
        return distance;
    }

    @Override
    public int getIndice(final Point pPoint) {
        double distance = Double.MAX_VALUE;
        // With no non-null point, index 0 is returned.
        int indice = 0;
        for (int i = 0; i < fPoints.size(); ++i) {
            PointGraphique p = fPoints.get(i);
            if (p != null) {
                double d = new Point((int) fRepere.getAxeH().valToPix(p.getX()), (int) fRepere.getAxeV().valToPix(p.getY())).distance(pPoint);
                if (d < distance) {
                    indice = i;
                    distance = d;
                }
            }
        }
        return indice;
    }

    @Override
    public Bornes bornesY(final double pXMin, final double pXMax) {
        if (this.size() == 0) {
            // When no point falls inside [pXMin, pXMax], the bounds stay +∞ and −∞. A null point
            // would throw here, unlike the other loops, which skip nulls.
            return null;
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;

        for (final PointGraphique point : fPoints) {
            final double x = point.getX();
            final double y = point.getY();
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

    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int pX, final int pY, final int pWidth, final int pHeight) {
        if (fPoints == null || fPoints.isEmpty()) {
            pGraphics2d.setColor(this.getCouleur());
            pGraphics2d.fillOval(pX - pHeight / 2, pY, pHeight, pHeight);
        } else {
            fPoints.get(0).dessineLegende(pGraphics2d, pX, pY, pWidth, pHeight);
        }
    }

    /**
     * Modifie la couleur de la sèrie ainsi que celle de tous les points de la sèrie.
     * 
     * @param pColor
     *            la nouvelle couleur des points de la sèrie
     */
    @Override
    public void setCouleur(final Color pColor) {
        super.setCouleur(pColor);
        // changement de couleur des points du nuage
        for (final PointGraphique p : fPoints) {
            if (p != null) {
                p.setCouleur(pColor);
            }
        }
    }

    @Override
    public Plage plageFor(final double pXMin, final double pXMax) {
        // The whole list is always returned, whatever the X bounds; an empty cloud gives Plage(0,
        // -1).
        return new Plage(0, fPoints.size() - 1);
    }

    @Override
    public void setHighlighted(final boolean pState) {
        // The state is checked first so that repeated calls do not grow or shrink the diameters
        // more than once.
        if (pState != isHighlighted()) {
            super.setHighlighted(pState);
            // changement of size of the points
            for (final PointGraphique p : fPoints) {
                if (p != null) {
                    int d = p.getDiametre();
                    if (pState) {
                        p.setDiametre(d + 1);
                    } else {
                        p.setDiametre(d - 1);
                    }
                }
            }
        }
    }
}
