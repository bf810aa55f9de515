package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * Points composant une sÈrie. Ce points contient la valeur sur l'axe horizontal et la valeur sur l'axe vertical (les indice de l'axe).
 */
public abstract class PointGraphique extends Point2D.Double {

    /** La couleur du point */
    protected Color fCouleur;

    /**
     * CrÈe un nouveau point de couleur noire.
     * 
     * @param pX
     *            l'abcisse du point
     * @param pY
     *            l'ordonnÈe du point
     */
    public PointGraphique(final double pX, final double pY) {
        super(pX, pY);

        // Every point starts black until a colour is set.
        fCouleur = Color.black;
    }

    /**
     * Retourne un objet correspondant ‡ la valeur fourni soit un nombre sous forme de chaine soit NaN ou l'infini.
     * 
     * @param pValeur
     *            la valaur ‡ transformer
     * @return un objet reprÈsentant numÈriquement la valeur
     */
    private static Object valeurChaine(final double pValeur) {
        if (java.lang.Double.isNaN(pValeur)) {
            return "NaN"; //$NON-NLS-1$
        } else if (java.lang.Double.isInfinite(pValeur)) {
            // Both infinities print as the same symbol with no sign.
            return "\u221e"; //$NON-NLS-1$
        } else if (pValeur == 0) {
            return "0"; //$NON-NLS-1$
        } else if (Math.abs(pValeur) > Math.pow(10.0, 4) || Math.abs(pValeur) < Math.pow(10, -4)) {
            final DecimalFormat sci = new DecimalFormat("#.###E0"); //$NON-NLS-1$
            return sci.format(pValeur);
        } else {
            final DecimalFormat df = new DecimalFormat("#.####"); //$NON-NLS-1$
            return df.format(pValeur);
        }
    }

    @Override
    public String toString() {
        // X is cut to an integer in this text, unlike toStringX.
        return Messages.getString("PointGraphique.0") + (int) x + ", y=" + toStringY(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Transforme la valeur de l'ordonnÈe en chaine de caractËres.
     * 
     * @return la valeur de l 'ordonnÈe sous forme de chaine de caractËres.
     */
    public String toStringY() {
        return valeurChaine(y).toString();
    }

    /**
     * Transforme la valeur de l'abscisse en chaine de caractËres.
     *
     * @return la valeur de l 'abscisse sous forme de chaine de caractËres.
     */
    public String toStringX() {
        return String.valueOf(x);
    }

    /**
     * Retourne la couleur du point.
     * 
     * @return la couleur du point
     */
    public Color getCouleur() {
        return fCouleur;
    }

    /**
     * Precise la couleur du point.
     * 
     * @param c
     *            la couleur du point
     */
    public void setCouleur(final Color c) {
        fCouleur = c;
    }

    /**
     * Dessine le point sur le graphique.
     * 
     * @param g
     *            le contexte graphique
     * @param pRepere
     *            le repËre du graphique
     */
    public abstract void dessine(Graphics g, Repere pRepere);

    /**
     * @return la dimension du point ‡ l'Ècran
     */
    public abstract int getDiametre();

    /**
     * SpÈcifique la dimension du point ‡ l'Ècran.
     * 
     * @param pDiametre
     *            la dimension du point
     */
    public abstract void setDiametre(final int pDiametre);

    /**
     * Dessine une illustration du point dans l'espace de la lÈgende.
     * 
     * @param pGraphics2d
     *            le contexte graphique
     * @param pX
     *            position en X du point
     * @param pY
     *            position en Y du point
     * @param pWidth
     *            la dimension en X de l'espace de la lÈgende
     * @param pHeight
     *            la dimension en Y de l'espace de la lÈgende
     */
    public abstract void dessineLegende(Graphics2D pGraphics2d, int pX, int pY, int pWidth, int pHeight);

}
