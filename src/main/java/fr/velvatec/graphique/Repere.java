package fr.velvatec.graphique;

import fr.velvatec.graphique.pixeltransformer.DirectHPixelTransformer;
import fr.velvatec.graphique.pixeltransformer.DirectVPixelTransformer;
import fr.velvatec.graphique.pixeltransformer.IndirectHPixelTransformer;
import fr.velvatec.graphique.pixeltransformer.IndirectVPixelTransformer;
import fr.velvatec.graphique.pixeltransformer.PixelTransformeFacade2D;
import fr.velvatec.graphique.pixeltransformer.PixelTransformer;
import fr.velvatec.util.commun.Bornes;
import fr.velvatec.util.commun.IElementListener;
import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.log.Level;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.IXmlElement;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * un repère du graphique<br>
 * Comporte 2 axes, X et Y. Possède également une liste de series à tracer. <br> Gère
 * le mécanisme de correspondance entre coordonnées pixels <-->
 * valeur
 */
public class Repere implements IXmlElement {

    /** Correspond au rectangle de dessin sans prendre en compte les marges */
    private final Rectangle fDrawingRectangle;

    // Référence faites sur les DOM root
    private static final String DOM_POSITION_H = "posH";

    private static final String DOM_POSITION_V = "posV";

    /** Axes du graphique */
    protected AxeH fAxeH;

    protected AxeV fAxeV;

    /** Quadrillage */
    protected QuadrillageH fQuadrillageH;

    protected QuadrillageV fQuadrillageV;

    /** Les series à tracer */
    protected List<Serie> fSeries;

    /** Les fonds à dessiner */
    protected List<Fond> fFonds;

    /** Position de l'axe des Y sur l'axe des abscisses */
    protected PositionAxeH fPosAxeH;

    /** Position de l'axe des abscisses sur l'axe des Y */
    protected PositionAxeV fPosAxeV;

    /** Le graphique auquel appartient le repère */
    protected JDessinGraphique fDessin;

    /** Le pas d'affichage des points */
    private int fPasAffichage = 1;

    private Rectangle fClipSeries;

    /**
     * Contructeur de repère JRepère se couple avec son graphique
     * automatiquement Crée axes et quadrillages courants
     * 
     * @param pDessin le dessin graphique
     */
    public Repere(JDessinGraphique pDessin) {
        // Crée l'axe des X et Y
        fDessin = pDessin;
        fDrawingRectangle = new Rectangle();

        fAxeH = new AxeH(pDessin, this);
        fAxeV = new AxeV(pDessin, this);
        // Crée un quadrillage par défaut
        fQuadrillageH = new QuadrillageH();
        fQuadrillageH.setVisible(true);
        fQuadrillageH.setNombre(5);
        fQuadrillageV = new QuadrillageV();
        fQuadrillageV.setVisible(true);
        fQuadrillageV.setNombre(5);
        fPosAxeH = PositionAxeH.BAS;
        fPosAxeV = PositionAxeV.GAUCHE;
        fSeries = new ArrayList<>();
        fFonds = new ArrayList<>();
    }

    /**
     * @return pos valeur de x à laquelle l'axe en X a sa position
     */
    public double getValPosAxeH() {
        // ORIGINE always gives 0. HAUT and BAS pick the max or the min depending on the direction
        // of the vertical axis.
        double posAxeH = 0;
        if (fPosAxeH.equals(PositionAxeH.HAUT)) {
            posAxeH = (fAxeV.getSens().equals(Sens.DIRECT)) ? fAxeV
                .getMax() : fAxeV
                .getMin();
        } else if (fPosAxeH.equals(PositionAxeH.ORIGINE)) {
            posAxeH = 0;
        } else if (fPosAxeH.equals(PositionAxeH.BAS)) {
            posAxeH = (fAxeV.getSens().equals(Sens.DIRECT)) ? fAxeV
                .getMin() : fAxeV
                .getMax();
        }
        return posAxeH;
    }

    /**
     * @return pos valeur de y à laquelle l'axe en Y a sa position
     */
    public double getValPosAxeV() {
        // GAUCHE and DROITE pick the min or the max depending on the direction of the horizontal
        // axis.
        double posAxeV = 0;
        if (fPosAxeV.equals(PositionAxeV.GAUCHE)) {
            posAxeV = (fAxeH.getSens().equals(Sens.DIRECT)) ? fAxeH
                .getMin() : fAxeH
                .getMax();
        } else if (fPosAxeV.equals(PositionAxeV.ORIGINE)) {
            posAxeV = 0;
        } else if (fPosAxeV.equals(PositionAxeV.DROITE)) {
            posAxeV = (fAxeH.getSens().equals(Sens.DIRECT)) ? fAxeH
                .getMax() : fAxeH
                .getMin();
        }
        return posAxeV;
    }

    /**
     * Dessine les quadrillages
     * 
     * @param pGraphics the graphics
     */
    public void dessineQuadrillage(Graphics2D pGraphics) {
        Rectangle clip = pGraphics.getClipBounds();
        // Horizontaux
        if (fQuadrillageH.getRepartition() == Repartition.LIE) {
            // An empty clip lets the graduation draw without showing anything, only so that its
            // last drawing positions get recorded and can be copied to the grid lines.
            pGraphics.setClip(new Rectangle());
            fAxeH.getGraduation().dessine(pGraphics);
            // The grid lines take the tick positions from the graduation, so the graduation must
            // be drawn before this line.
            fQuadrillageH.setPositions(fAxeH.getGraduation().getLastDrawingPositions());
            // The grid itself is clipped to the series area. The graduation step above was not.
            pGraphics.setClip(fClipSeries);
            fQuadrillageH.dessine(pGraphics, fAxeH, getValPosAxeH());
            // This runs after the grid is drawn, so the link is made once the positions have been
            // copied.
            fQuadrillageH.linkToGraduation();
        } else {
            pGraphics.setClip(fClipSeries);
            fQuadrillageH.dessine(pGraphics, fAxeH, getValPosAxeH());
        }

        // Verticaux
        if (fQuadrillageV.getRepartition() == Repartition.LIE) {
            // The same hidden graduation pass as above, here for the vertical axis.
            pGraphics.setClip(new Rectangle());
            fAxeV.getGraduation().dessine(pGraphics);
            fQuadrillageV.setPositions(fAxeV.getGraduation().getLastDrawingPositions());
            pGraphics.setClip(fClipSeries);
            fQuadrillageV.dessine(pGraphics, fAxeV, getValPosAxeV());
            fQuadrillageV.linkToGraduation();
        } else {
            pGraphics.setClip(fClipSeries);
            fQuadrillageV.dessine(pGraphics, fAxeV, getValPosAxeV());
        }
        // Restores the caller's clip, so later drawing on the same Graphics is not limited to the
        // series area.
        pGraphics.setClip(clip);
    }

    /**
     * Dessine axes
     * 
     * @param pGraphics the graphics
     */
    public void dessineAxes(Graphics2D pGraphics) {
        // >>>>>> AXE VERTICAL <<<<<<<<<<<<<<<<<<

        // le premier pixel de l'axe en X. Correspond a la valeur
        // (0,0)
        int posAxeH = 0;

        // On place l'axe des abscisses sans se soucier de l'axe des ordonnées

        switch (fPosAxeH) {
        case HAUT:
            // En haut du grpahique en fonction du sens de l'axe
            if (fAxeV.getSens() == Sens.DIRECT) {
                posAxeH = (int) fAxeV.fPixelTransformer.val2Pix(fAxeV.getMax());
            } else {
                posAxeH = (int) fAxeV.fPixelTransformer.val2Pix(fAxeV.getMin());
            }
            // Keeps the axis below the top margin. For an INDIRECT axis, HAUT uses the min value.
            posAxeH = (int) Math.max(posAxeH, fDessin.getMargesAxe().getHaut());

            break;
        case ORIGINE:
            // The axis is placed at the pixel of the value 0 on the opposite axis. This value can
            // fall outside the drawing area.
            posAxeH = (int) fAxeV.valToPix(0);
            break;
        case BAS:
            // En bas du graphique
            posAxeH = (int) (fDessin.getHeight() - fDessin.getMargesAxe().getBas());
            break;
        default:
            break;
        }

        // >>>>> AXE HORIZONTAL

        // Le premier pixel de l'axe en Y. Correspond à la valeur
        // (0,0)
        int posAxeV = 0;
        switch (fPosAxeV) {
        case GAUCHE:
            posAxeV = (int) fDessin.getMargesAxe().getGauche();
            break;
        case ORIGINE:
            posAxeV = (int) fAxeH.valToPix(0);
            break;
        case DROITE:
            // En droite du graphique en fonction du sens de l'axe

            if (fAxeH.getSens() == Sens.DIRECT) {
                posAxeV = (int) fAxeH.fPixelTransformer.val2Pix(fAxeH
                    .getMax());
            } else {
                posAxeV = (int) fAxeH.fPixelTransformer.val2Pix(fAxeH
                    .getMin());
            }
            // Keeps the axis left of the right margin. For an INDIRECT axis, DROITE uses the max
            // value.
            posAxeV = (int) Math.min(posAxeV, fDessin.getWidth() - fDessin.getMargesAxe().getDroite());
            break;
        default:
            break;
        }
        // D'abord on positionne les axe aux endroits
        // correspondant à l'axe opposé
        fAxeH.setPosition(posAxeH);
        fAxeV.setPosition(posAxeV);
        // Puis, on commande l'affichage des axes et quadrillage
        fAxeH.dessine(pGraphics);
        fAxeV.dessine(pGraphics);

    }

    /**
     * Dessine les series
     */
    public void dessineSeries(Graphics2D pGraphics) {
        // Clippage sur les courbes préalable au dessin
        Rectangle clip = pGraphics.getClipBounds();
        pGraphics.setClip(fClipSeries);
        // The pixel edges of the drawing rectangle are turned into X values. With an INDIRECT
        // axis, min can be larger than max, so they are put in order below.
        double min = fAxeH.pixToVal((int) fDrawingRectangle.getMinX());
        double max = fAxeH.pixToVal((int) fDrawingRectangle.getMaxX());
        try {
            for (Serie s : fSeries) {
                if (s.isVisible()) {
                    // Series get an ordered X window and the display step, which is always at
                    // least 1.
                    s.dessine(pGraphics, Math.min(min, max), Math.max(min, max), fPasAffichage);
                }
            }
        } catch (ConcurrentModificationException e) {
            // Si le dispatcher de messages à quelque chose d'ajouté dans une série en cours de
            // lecture
            // (avec getBornesY par exemple) .
        }
        pGraphics.setClip(clip);
    }

    /**
     * Dessine les fonds
     * 
     * @param pGraphics the graphics
     */
    public void dessineFonds(Graphics2D pGraphics) {
        // Clippage dans la zone contenant les axes
        Rectangle clip = pGraphics.getClipBounds();
        pGraphics.setClip(fClipSeries);

        // dessin des classes
        for (Fond fond : fFonds) {
            fond.dessine(pGraphics, this);
        }
        pGraphics.setClip(clip);
    }

    /*******************************************************************
     * ACCESSEURS ET MUTATEURS
     ******************************************************************/

    /**
     * Getter de l'axe H
     * 
     * @return l'axe H
     */
    public Axe getAxeH() {
        return fAxeH;
    }

    /**
     * Setter de l'axe H
     * 
     * @param pAxeH Axe
     */
    public void setAxeH(AxeH pAxeH) {
        fAxeH = pAxeH;
    }

    /**
     * Getter de l'axe V
     * 
     * @return l'axe V
     */
    public Axe getAxeV() {
        return fAxeV;
    }

    /**
     * Setter de l'axe V
     * 
     * @param pAxeV Axe
     */

    public void setAxeV(AxeV pAxeV) {
        fAxeV = pAxeV;
    }

    /**
     * Coordonnées des axes X et Y
     * 
     * @param pPositionH X
     * @param pPositionV Y
     */
    public void setPositionAxes(PositionAxeH pPositionH, PositionAxeV pPositionV) {
        fPosAxeH = pPositionH;
        if (fPosAxeH == PositionAxeH.ORIGINE) {
            // ORIGINE on the horizontal axis sets both allowed bounds of the vertical axis to 0.
            // Any other position clears them with null.
            fAxeV.setBorneMaxAutorisee(0.);
            fAxeV.setBorneMinAutorisee(0.);
        } else {
            fAxeV.setBorneMaxAutorisee(null);
            fAxeV.setBorneMinAutorisee(null);
        }

        fPosAxeV = pPositionV;
        if (fPosAxeV == PositionAxeV.ORIGINE) {
            // The same rule for the vertical axis position: it drives the allowed bounds of the
            // horizontal axis.
            fAxeH.setBorneMaxAutorisee(0.);
            fAxeH.setBorneMinAutorisee(0.);
        } else {
            fAxeH.setBorneMaxAutorisee(null);
            fAxeH.setBorneMinAutorisee(null);
        }

    }

    /**
     * Paramètre min/max pour axe
     * 
     * @param minX minX
     * @param maxX maxX
     * @param minY minY
     * @param maxY maxY
     */
    public void setBornes(double minX, double maxX, double minY, double maxY) {
        fAxeH.setBornes(minX, maxX);
        fAxeV.setBornes(minY, maxY);
    }

    /**
     * Paramètre min/max pour axe en x
     * 
     * @param minX min
     * @param maxX max
     */
    public void setBornesX(double minX, double maxX) {
        fAxeH.setBornes(minX, maxX);
    }

    /**
     * Paramètre min/max pour axe en Y
     * 
     * @param minY min
     * @param maxY max
     */
    public void setBornesY(double minY, double maxY) {
        fAxeV.setBornes(minY, maxY);
    }

    /**
     * @see fr.velvatec.util.xml.IXmlElement#getDomElement(org.w3c.dom.Document)
     */
    @Override
    public Element getDomElement(Document doc) {
        Element root = doc.createElement(MapXmlGraph.getInstance().getNomElement(this));
        // Saved as the enum ordinal, which setProperties reads back by index.
        root.setAttribute(DOM_POSITION_H, String.valueOf(fPosAxeH.ordinal()));
        root.setAttribute(DOM_POSITION_V, String.valueOf(fPosAxeV.ordinal()));
        // L'axe X
        root.appendChild(fAxeH.getDomElement(doc));
        // L'axe Y
        root.appendChild(fAxeV.getDomElement(doc));
        // Le quadrillage Horizontaux
        root.appendChild(fQuadrillageH.getDomElement(doc));
        // Le quadrillage Vertical
        root.appendChild(fQuadrillageV.getDomElement(doc));
        // Les courbes
        for (Serie s : fSeries) {
            root.appendChild(s.getDomElement(doc));
        }
        return root;
    }

    /**
     * @see fr.velvatec.util.xml.IXmlElement#setProperties(org.w3c.dom.Node)
     */
    @Override
    public void setProperties(Node pNoeud) {
        // Positions are read back by enum ordinal, matching getDomElement. Reordering the
        // PositionAxeH or PositionAxeV constants changes the meaning of saved files. A missing
        // attribute gives ordinal 1.
        fPosAxeH = PositionAxeH.values()[XmlUtils.getAttributeIntValue(pNoeud, DOM_POSITION_H, 1)];
        fPosAxeV = PositionAxeV.values()[XmlUtils.getAttributeIntValue(pNoeud, DOM_POSITION_V, 1)];
        // L'axe X
        Node n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(fAxeH));
        if (n != null) {
            fAxeH.setProperties(n);
        } else {
            Log.getInstance().warn(Messages.getString("Repere.2") + MapXmlGraph.getInstance().getNomElement(fAxeH) + Messages.getString("Repere.3")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // L'axe Y
        n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(fAxeV));
        if (n != null) {
            fAxeV.setProperties(n);
        } else {
            Log.getInstance().log(Level.WARN, Messages.getString("Repere.4") + MapXmlGraph.getInstance().getNomElement(fAxeV) + Messages.getString("Repere.5")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        // Le quadrillage Horizontal
        n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(fQuadrillageH));
        if (n != null) {
            fQuadrillageH.setProperties(n);
        } else {
            Log.getInstance().log(Level.WARN, Messages.getString("Repere.6") + MapXmlGraph.getInstance().getNomElement(fQuadrillageH) + Messages.getString("Repere.7")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        // Le quadrillag vertical
        n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(fQuadrillageV));
        if (n != null) {
            fQuadrillageV.setProperties(n);
        } else {
            Log.getInstance().log(Level.WARN, Messages.getString("Repere.8") + MapXmlGraph.getInstance().getNomElement(fQuadrillageV) + Messages.getString("Repere.9")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        // Les courbes

        // Essaie de positionner les propriétés sur une courbe préadfinie
        n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(Serie.class));
        while (n != null) {
            // Saved series are matched to existing series by name, ignoring case. Only the first
            // match gets the properties. Saved series with no match are ignored and none is
            // created.
            for (Serie s : fSeries) {
                // Essaie de positionner les propriétés sur une courbe existante
                // On cherche le nom de la propriété
                if (s.getNom().equalsIgnoreCase(XmlUtils.getAttributeStringValue(n, "nom", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
                    s.setProperties(n);
                    break;
                }
            }

            // Courbe suivante
            n = XmlUtils.getFrereSuivant(n, MapXmlGraph.getInstance().getNomElement(Serie.class));
        }
    }

    /**
     * Ajuste les bornes en Y en fonction des X actuels
     */
    public void ajusterPlageCourante() {
        Bornes bornesY = null;
        double xMin = fAxeH.pixToVal((int) fDrawingRectangle.getMinX());
        double xMax = fAxeH.pixToVal((int) fDrawingRectangle.getMaxX());
        for (Serie s : fSeries) {
            if (s.isVisible() && s.isActive()) {
                // Only series that are both visible and active count. Series that return null
                // bounds are skipped.
                Bornes b = s.bornesY(Math.min(xMin, xMax), Math.max(xMin, xMax));
                if (b != null) {
                    if (bornesY != null) {
                        bornesY = bornesY.union(b);
                    } else {
                        bornesY = b;
                    }
                }
            }
        }
        // Without any bounds, the Y axis keeps its current range.
        if (bornesY == null) {
            return;
        }
        double yMin = bornesY.getMin();
        double yMax = bornesY.getMax();
        // Stretches the range by 100 / rate. For example, yMin 0, yMax 10 and a rate of 80 give
        // yMax = 0 + 10 * 100 / 80 = 12.5. Only the top gets the extra space.
        yMax = yMin + (yMax - yMin) * 100 / fDessin.getTauxAjustementV();
        setBornesY(yMin, yMax);
    }

    /**
     * Calcul min/max Y de la courbe
     * 
     * @return vrai si les bornes de l'axe Y ont été modifiées
     */
    public boolean ajusterY() {
        double yMin = Double.POSITIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;
        for (Serie s : fSeries) {
            if (s.isActive()) {
                yMin = Math.min(s.getYMin(), yMin);
                yMax = Math.max(s.getYMax(), yMax);
            }
        }
        // On laisse toujours 100/n% d'écart en dehors du min/max
        yMax = yMin + (yMax - yMin) * 100 / fDessin.getTauxAjustementV();
        // Si on peut pas trouver de MAX/MIN cohérent:
        if (yMin == Double.POSITIVE_INFINITY || yMax == Double.NEGATIVE_INFINITY) {
            // This fallback range of -1..1 is used when no series is active.
            yMin = -1;
            yMax = 1;
        }
        // The axis is only reset, and true only returned, when a bound really changes. This keeps
        // bound listeners from firing for nothing.
        if (yMin != fAxeV.getMin() || yMax != fAxeV.getMax()) {
            fAxeV.setBornes(yMin, yMax);
            return true;
        }
        return false;
    }

    /**
     * Calcul min/max Y de la courbe si min ou max dépasse
     * 
     * @param pYMin y min
     * @param pYMax y max
     * @return vrai si les bornes de l'axe Y ont été modifiées
     */
    public boolean ajusterY(double pYMin, double pYMax) {
        // On laisse toujours pas d'écart 100/n % hors du min/max
        pYMax = pYMin + (pYMax - pYMin) * 100 / fDessin.getTauxAjustementV();
        // The axis only grows here and never shrinks. The new bounds are the union of the current
        // ones and the stretched request.
        if (pYMax > fAxeV.getMax() || pYMin < fAxeV.getMin()) {
            double yMax = Math.max(fAxeV.getMax(), pYMax);
            double yMin = Math.min(fAxeV.getMin(), pYMin);
            if (yMin != fAxeV.getMin() || yMax != fAxeV.getMax()) {
                fAxeV.setBornes(yMin, yMax);
                return true;
            }
        }

        return false;
    }

    /**
     * Ajust les bornes d'une série si besoin
     * 
     * @param pIndice Le nb de points à gérer
     * @param pValY val y
     */
    public void ajuster(int pIndice, double pValY) {
        // Ajustement X et Y si nécessaire
        ajusterY(pValY, pValY);
        if (fAxeH.getMax() < pIndice) {
            // When an index goes past the X max, the max is set to twice the index. For example,
            // index 150 with max 100 gives max 300, so the axis is not reset on every new point.
            setBornesX(fAxeH.getMin(), pIndice * 2);
        }
    }

    /**
     * Raz min et max des courbes
     */
    public void razMinMax() {
        for (Serie s : fSeries) {
            s.razMinMax();
        }
    }

    /**
     * Ajout une serie à la liste des series
     * 
     * @param c la serie à ajouter
     */
    public void ajouterSerie(Serie c) {
        // The series is linked to this repère before being added.
        c.setRepere(this);
        fSeries.add(c);
    }

    /**
     * Ajout une serie à la liste des series
     * 
     * @param c la serie à ajouter
     */
    public void insererSerie(Serie c) {
        c.setRepere(this);
        // Inserting at the front puts this series first. It is drawn first, and it provides the X
        // column when saving values.
        fSeries.add(0, c);
    }

    /**
     * Ajout une liste de series à la liste des series
     * 
     * @param series la liste de series à ajouter
     */
    public void ajouterSeries(List<Serie> series) {
        for (Serie c : series) {
            c.setRepere(this);
            fSeries.add(c);
        }
    }

    /**
     * Supprime une serie de la liste des series
     * 
     * @param c la serie à supprimer
     */
    public void supprimerSerie(Serie c) {
        if (c == null) {
            return;
        }
        // A series that is not in the list is simply left as it is.
        fSeries.remove(c);
    }

    /**
     * Conversion d'un point graphique en un point serie
     * 
     * @param p le point Graphique
     * @return le point serie correspondant
     */
    public PointCourbe convertir(Point p) {
        return new PointCourbe(fAxeH.pixToVal((int) p.getX()), fAxeV.pixToVal(((int) p.getY())));
    }

    /**
     * Conversion d'un point serie en un point graphique
     * 
     * @param p le point serie
     * @return le point graphique correspondant
     */
    public Point convertir(PointGraphique p) {
        return new Point((int) fAxeH.valToPix(p.getX()), (int) fAxeV.valToPix(p.getY()));
    }

    /**
     * Efface les points des series (mais conserve les series)
     */
    public void effacerSeries() {
        for (Serie s : fSeries) {
            s.clear();
        }
    }

    /**
     * Supprime les series
     */
    public void supprimerSeries() {
        fSeries.clear();
    }

    /**
     * Sauve les valeurs
     * 
     * @param pNomFic Nom du fichier de sauvegarde
     * @throws IOException Exception disque
     */
    public void saveValeursSeries(String pNomFic) throws IOException {
        // Nothing is written, and no file is created, when there are no series.
        if (fSeries == null || fSeries.isEmpty()) {
            return;
        }
        // The ".txt" extension is added unless it is already there, in any case.
        if (!pNomFic.toLowerCase().endsWith(".txt")) { //$NON-NLS-1$
            pNomFic += ".txt"; //$NON-NLS-1$
        }
        StringWriter sw = new StringWriter(10000);
        PrintWriter pw = new PrintWriter(sw);

        // Titre
        int nb = 0;
        pw.print(fAxeH.getEtiquette());

        for (Serie s : fSeries) {
            pw.print(";" + s.getNom()); //$NON-NLS-1$
            nb = Math.max(nb, s.size());
        }
        pw.println();
        // Les données
        for (int i = 0; i < nb; i++) {
            // The X column is taken from the first series, and past its end from the first series
            // that still holds this row.
            Serie serieX = fSeries.get(0);
            for (Serie s : fSeries) {
                if (i >= serieX.size() && i < s.size()) {
                    serieX = s;
                }
            }
            pw.print(serieX.getX(i));
            for (Serie s : fSeries) {

                // Shorter series are padded with 0 past their last point.
                double val = (i < s.size()) ? s.getY(i) : 0;
                // Values are separated by ';' and use ',' as the decimal mark. This applies to Y
                // values only; the X value above keeps '.'.
                pw.print((";" + val).replace('.', ',')); //$NON-NLS-1$
            }
            pw.println();
        }
        pw.flush();
        // The whole text is built in memory and then saved as UTF-8.
        Utilitaire.saveEncode(pNomFic, sw.toString(), "UTF-8"); //$NON-NLS-1$
        pw.close();
    }

    /**
     * @return La liste des courbes
     */
    public List<Serie> getSeries() {
        return fSeries;
    }

    /**
     * Getter de la valeur max en Y
     * 
     * @return le max en y
     */
    public double getYMax() {
        // With no series, the result is -infinity.
        double max = Double.NEGATIVE_INFINITY;
        for (Serie serie : fSeries) {
            max = Math.max(max, serie.getYMax());
        }
        return max;
    }

    /**
     * Getter de la valeur min en Y
     * 
     * @return double le min en y
     */
    public double getYMin() {
        double min = Double.POSITIVE_INFINITY;
        try {
            for (Serie serie : fSeries) {
                min = Math.min(min, serie.getYMin());
            }
        } catch (Exception e) {
            // Le thread de comm ajoute un point pendant la lecture de la liste
        }
        // If the list changes while being read, the minimum found so far is returned. With no
        // series, the result is +infinity.
        return min;
    }

    /**
     * Affiche / cache les axes
     * 
     * @param pVisible true si visible
     */
    public void setVisible(boolean pVisible) {
        fAxeH.setVisible(pVisible);
        fAxeV.setVisible(pVisible);
        fQuadrillageH.setVisible(pVisible);
        fQuadrillageV.setVisible(pVisible);
    }

    /**
     * Getter du quadrillage horizontal
     * 
     * @return le quadrillage horizontal
     */
    public Quadrillage getQuadrillageH() {
        return fQuadrillageH;
    }

    /**
     * Getter du quadrillage vertical
     * 
     * @return le quadrillage vertical
     */
    public Quadrillage getQuadrillageV() {
        return fQuadrillageV;
    }

    /**
     * Getter de la position de l'axe des X
     * 
     * @return la position de l'axe des X
     */
    public IPositionAxe getPosAxeH() {
        return fPosAxeH;
    }

    /**
     * Setter de la position de l'axe des X
     * 
     * @param pPosAxeH la position à mettre
     */
    public void setPosAxeH(PositionAxeH pPosAxeH) {
        fPosAxeH = pPosAxeH;
    }

    /**
     * Getter de la position de l'axe des Y
     * 
     * @return la position de l'axe des Y
     */
    public IPositionAxe getPosAxeV() {
        return fPosAxeV;
    }

    /**
     * Setter de la position de l'axe des Y
     * 
     * @param pPosAxeV la position à mettre
     */
    public void setPosAxeV(PositionAxeV pPosAxeV) {
        fPosAxeV = pPosAxeV;
    }

    /**
     * Getter du pas
     * 
     * @return int le pas
     */
    public int getPasAffichage() {
        return fPasAffichage;
    }

    /**
     * Setter du pas
     * 
     * @param pPasAffichage le pas à mettre
     */
    public void setPasAffichage(int pPasAffichage) {
        // The display step is kept at 1 or more, so values of 0 or less become 1.
        fPasAffichage = Math.max(1, pPasAffichage);
    }

    /**
     * Ajoute un fond à dessiner
     * 
     * @param pFond le fond à ajouter
     */
    public void ajouteFond(Fond pFond) {
        fFonds.add(pFond);
    }

    /**
     * @return le fonds
     */
    public List<Fond> getFonds() {
        return fFonds;
    }

    /**
     * @return les marges estimées
     */
    public Marges estimeMarge() {
        // A 1x1 image only provides a Graphics for measuring text, before any real painting
        // exists.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        int marge = 1;
        Rectangle2D rEtiqAxeV = getAxeV().empriseEtiquette(g);
        Rectangle2D rEtiqAxeH = getAxeH().empriseEtiquette(g);
        Rectangle2D empriseGraduationV = fAxeV.getGraduation().emprise(g);
        Rectangle2D empriseGraduationH = fAxeH.getGraduation().emprise(g);
        // The measurements are already taken, so the Graphics can be released here.
        g.dispose();

        double gauche = 0;
        double droite = 0;
        double haut = 0;
        double bas = 0;

        // The casts rely on the position fields holding PositionAxeV and PositionAxeH values.
        switch ((PositionAxeV) getPosAxeV()) {
        case DROITE:
            // On the right, the margin holds the graduation width, twice the gap, half the tick
            // size, the label width and one more gap. For example, 20 + 2 + 3 + 12 + 1 = 38.
            droite = empriseGraduationV.getWidth() + 2 * marge + fAxeV.getGraduation().getTaille() / 2.
                + rEtiqAxeV.getWidth() + marge;
            break;
        case GAUCHE:
        case ORIGINE:
            // On the left, and at the origin, only one gap comes before the ticks, unlike the
            // right side.
            gauche = empriseGraduationV.getWidth() + marge + fAxeV.getGraduation().getTaille() / 2.
                + rEtiqAxeV.getWidth() + marge;
            break;

        default:
            break;
        }

        switch ((PositionAxeH) getPosAxeH()) {
        case HAUT:
            haut = empriseGraduationH.getHeight() + 2 * marge + fAxeH.getGraduation().getTaille() / 2.
                + rEtiqAxeH.getHeight() + marge;
            break;
        case BAS:
        case ORIGINE:
            bas = empriseGraduationH.getHeight() + 2 * marge + fAxeH.getGraduation().getTaille() / 2.
                + rEtiqAxeH.getHeight() + marge;
            break;

        default:
            break;
        }
        return new Marges(haut, droite, bas, gauche);
    }

    /**
     * @return le dessin associé
     */
    public JDessinGraphique getDessin() {
        return fDessin;
    }

    /**
     * @return les series actives
     */
    public List<Serie> getSeriesActives() {
        List<Serie> series = new ArrayList<> ();
        for (Serie s : fSeries) {
            if (s.isActive()) {
                series.add(s);
            }
        }
        return series;
    }

    /**
     * Supprime tous les fonds
     */
    public void supprimeFonds() {
        fFonds.clear();
    }

    /**
     * Met à jour les pixels Transformer entre les données et les pixels
     */
    protected void majDpix() {
        if (fAxeH != null && fAxeV != null) {
            // Margins are recalculated first because both transformers below are built from them.
            fDessin.ajusteMarges();
            // Facteur de conversion X
            PixelTransformer ptH = null;

            switch (fAxeH.getSens()) {
            case DIRECT:
                ptH = new DirectHPixelTransformer(fAxeH.getMin(), fAxeH.getMax(), fDessin
                    .getMargesAxe().getGauche(), fDessin.getMargesAxe().getDroite(), fDessin.getWidth(), fDessin
                    .getTranslationH(), fDessin.getZoomX(), fAxeH.getScaleFunction());
                break;
            case INDIRECT:
                ptH = new IndirectHPixelTransformer(fAxeH.getMin(), fAxeH.getMax(), fDessin
                    .getMargesAxe().getGauche(), fDessin.getMargesAxe().getDroite(), fDessin.getWidth(), fDessin
                    .getTranslationH(), fDessin.getZoomX(), fAxeH.getScaleFunction());
                break;
            default:
                break;
            }
            // If the direction matches no case, a null transformer is set.
            fAxeH.setPixelTransformer(ptH);

            // Facteur de conversion Y
            PixelTransformer ptV = null;

            switch (fAxeV.getSens()) {
            case DIRECT:
                ptV = new DirectVPixelTransformer(fAxeV.getMin(), fAxeV.getMax(), fDessin
                    .getMargesAxe().getBas(), fDessin.getMargesAxe().getHaut(), fDessin.getHeight(),
                    fDessin.getTranslationV(), fDessin.getZoomY(), fAxeV.getScaleFunction());
                break;

            case INDIRECT:
                ptV = new IndirectVPixelTransformer(fAxeV.getMin(), fAxeV.getMax(), fDessin
                    .getMargesAxe().getBas(), fDessin.getMargesAxe().getHaut(), fDessin.getHeight(),
                    fDessin.getTranslationV(), fDessin.getZoomY(), fAxeV.getScaleFunction());
                break;
            default:
                break;
            }

            fAxeV.setPixelTransformer(ptV);

            PixelTransformeFacade2D ptf2D = new PixelTransformeFacade2D(ptH, ptV);
            // The 2D facade updates both transformers together, so an orthonormal drawing can use
            // one common scale.
            ptf2D.majDpix(fDessin.isOrthonorme());
            // The drawing rectangle depends on the margins updated above, so it must be computed
            // last.
            majDrawingRectangle();
        }

    }

    /**
     * Met à jour le rectangle de dessin
     */
    private void majDrawingRectangle() {
        // On coupe les axes
        fDrawingRectangle.setBounds((int) fDessin.getMargesAxe().getGauche(), (int) fDessin.getMargesAxe()
            .getHaut(), (int) (fDessin.getWidth() - fDessin.getMargesAxe().getDroite() - fDessin.getMargesAxe()
            .getGauche()), (int) (fDessin.getHeight() - fDessin.getMargesAxe().getHaut() - fDessin
            .getMargesAxe()
            .getBas())
        );

    }

    /**
     * @return le drawingRectangle
     */
    public Rectangle getDrawingRectangle() {
        // A copy is returned, so callers cannot change the internal rectangle.
        return fDrawingRectangle.getBounds();
    }

    /**
     * @param pClipSeries le pClipSeries à mettre
     */
    public void setClip(Rectangle pClipSeries) {
        // This clip is used by all series, background and grid drawing. It must be set before
        // those methods run.
        fClipSeries = pClipSeries;
    }

    /**
     * Recopie les bornes de l'axe Y de ce repère sur celles du repère lié
     * à chaque modification
     * 
     * @param rep1 le repère à lier
     * @return le listener ajouté sur l'axe Y
     */
    public IElementListener linkWith(final Repere rep1) {
        IElementListener listener ;
        // The listener is registered on the "BORNES" event of this repère's Y axis, and returned
        // so it can be removed later.
        getAxeV().getElementListenerHelper().addElementListener("BORNES", listener = new IElementListener() { //$NON-NLS-1$

            public void valeurModifiee(Object pValue) {
                // The linked repère is only updated when its bounds differ. This avoids redundant
                // setBornesY calls, including when two repères are linked both ways.
                if (rep1.getAxeV().getMin() != Repere.this.getAxeV().getMin()
                    || rep1.getAxeV().getMax() != Repere.this.getAxeV().getMax()) {
                    rep1.setBornesY(Repere.this.getAxeV().getMin(), Repere.this.getAxeV().getMax());
                }
            }

            // Returning true allows this listener to be deactivated.
            public boolean desactivable() {
                return true;
            }

        });
        return listener;
    }
}
