package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Curseur permettant des mesures ponctuelles en x et y sur la Série demandée.
 * 
 * Information : les coordonnées x,y en sortie n'affiche pas la position
 * graphique mais la valeur.
 * 
 */
public class Curseur {
    /** Indique si le tracé du curseur nécessite le tracé en xor */
    private final boolean fXOR;

    /** Serie sur lequel le curseur se déplace */
    private Serie fSerie;

    /**
     * Indice de la valeur courante affichée (correspond à l'indice de la série
     * associée au curseur numero)
     */
    private int fIndiceValeur;

    /**
     * Constructeur.
     * 
     * @param pIsXor
     *            indique si le tracé du curseur nécessite le tracé en xor
     */
    public Curseur(boolean pIsXor) {
        fXOR = pIsXor;
    }

    /**
     * Affiche le curseur.
     */
    public void dessine(Graphics g, JDessinGraphique d) {
        dessine(g, d, !fXOR);
    }

    /**
     * Affiche le curseur.
     * 
     * @param g contexte graphique
     * @param d panneau de dessin
     * @param pRepaint fond dessiné
     */
    public void dessine(Graphics g, JDessinGraphique d, boolean pRepaint) {
        // An index outside the series, or no series at all, draws nothing.
        if (fSerie == null || fSerie.size() == 0 || fIndiceValeur >= fSerie.size() || fIndiceValeur < 0) {
            return;
        }

        // In repaint mode the image is only redrawn and the cursor is not drawn.
        if (pRepaint) {
            d.drawImage();
        } else {
            g.setColor(fSerie.getCouleur(fIndiceValeur));
            if (fXOR) {
                // In XOR mode a second identical drawing erases the first, which avoids a full
                // repaint.
                g.setXORMode(d.getBackground());
            }
                        
            double xp = fSerie.getRepere().getAxeH().valToPix(fSerie.getX(fIndiceValeur));
            // The y pixel is truncated to int before the test, unlike xp.
            double yp = (int) fSerie.getRepere().getAxeV().valToPix(
                    fSerie.getY(fIndiceValeur));
            
            // Drawn only if the point falls inside the drawing rectangle of the repère. A
            // non-finite y, for example NaN, is excluded.
            if (Double.isFinite(yp) && xp<=fSerie.getRepere().getAxeH().getRepere().getDrawingRectangle().getMaxX() && xp>=fSerie.getRepere().getAxeH().getRepere().getDrawingRectangle().getMinX() &&
                yp<=fSerie.getRepere().getAxeH().getRepere().getDrawingRectangle().getMaxY() && yp>=fSerie.getRepere().getAxeH().getRepere().getDrawingRectangle().getMinY()) {
            	g.drawLine((int) xp, 0, (int) xp, d.getHeight());
            	g.drawLine(0, (int) yp, d.getWidth(), (int) yp);
            	// une bulle en haut de la courbe
            	int x[] = new int[3];
            	int y[] = new int[3];
            	x[0]=(int) xp;
            	y[0]=(int) yp;
            	x[1]=(int) xp+4;
            	y[1]=(int) yp+8;
            	x[2]=(int) xp-4;
            	y[2]=(int) yp+8;
            	g.fillPolygon(x, y, 3);
            }

            // Restores black and normal paint mode for whoever uses the Graphics afterwards.
            g.setColor(Color.BLACK);
            if (fXOR) {
                g.setPaintMode();
            }
        }

    }

    /**
     * Déplace le curseur de pDelta points.
     * 
     * @param pDelta déplacement en nombre de points
     * @return true si le déplacement ets possible, false sinon.
     */
    public boolean deplace(int pDelta) {
        // The movement follows the visual direction. On a reversed axis, +1 moves to the previous
        // index.
        int signe = fSerie.getRepere().getAxeH().getSens().equals(Sens.DIRECT) ? 1 : -1;

        int ni = fIndiceValeur + signe * pDelta;
        // A move out of the series is refused and leaves the index unchanged.
        if (ni < 0 || ni >= fSerie.size()) {
            return false;
        } else {
            fIndiceValeur += signe * pDelta;
        }
        return true;
    }

    /**
     * Retourne les coordonnée logique du point du repere
     */
    public PointGraphique getPointGraphique() {
        if (fSerie == null || fSerie.size() == 0) {
            return null;
        }
        if (fIndiceValeur >= 0 && fSerie != null && fIndiceValeur < fSerie.size()) {
            return fSerie.get(fIndiceValeur);
        } else {
            return null;
        }
    }

    /**
     * Retourne le point courant converti par le repere
     */
    public Point getPoint() {
        if (getPointGraphique() == null) {
            return null;
        }
        return fSerie.getRepere().convertir(getPointGraphique());
    }

    /**
     * return la serie sur laquelle on positionne le curseur
     */
    public Serie getSerie() {
        return fSerie;
    }

    /**
     * positionne le curseur sur la serie demandée
     */
    public void setSerie(Serie pSerie) {
        fSerie = pSerie;
    }

    /**
     * Rretourne l'indice du curseur en X.
     */
    public int getIndiceValeur() {
        return fIndiceValeur;
    }

    /**
     * Positionne le curseur sur l'indice demandé
     */
    protected void setIndiceValeur(int pIndiceValeur) {
        fIndiceValeur = pIndiceValeur;
    }

    /**
     * @return une chaine permettant de modeliser la position du curseur.
     */
    @Override
    public String toString() {
        if (getPointGraphique() == null) {
            // Empty string when there is no valid point.
            return "";
        }
        return "x[" + getPointGraphique().toStringX() + "]=" + fSerie.getRepere().getAxeH().getGraduation().getFormatter().format(getPointGraphique().getX()) + ", y=" + fSerie.getRepere().getAxeV().getGraduation().getFormatter().formatPrecis(getPointGraphique().getY()); //$NON-NLS-1$//$NON-NLS-2$
    }

    public boolean isXOR() {
        return fXOR;
    }
}
