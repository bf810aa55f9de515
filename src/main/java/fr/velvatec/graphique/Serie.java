package fr.velvatec.graphique;

import fr.velvatec.util.commun.Bornes;
import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.xml.IXmlElement;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Courbe avec définition de la couleur et du nom utilisé
 * dans la légende.
 */
public abstract class Serie implements IXmlElement,Activable {

    /** Définit le nom d'une série */
    public static final String DOM_NOM = "nom"; //$NON-NLS-1$
    /**
     * XML attribute name for the fVisible flag.
     */
    private static final String DOM_VISIBLE = "visible"; //$NON-NLS-1$

    /**
     * Listener list: duplicates and null are refused, and notification runs from last to first.
     */
    private final List<SerieListener> listeners=new ArrayList<>();

    /** La couleur de la série de points */
    protected Color fCouleur;
    /** La nom de la série */
    protected String fNom;

    /** Le repère de référence du dessin de cette courbe */
    protected Repere fRepere;

    /** Extrema des abscisses */
    protected double xMin=Double.POSITIVE_INFINITY,xMax=Double.NEGATIVE_INFINITY;
    /** Extrema des ordonnées */
    protected double yMin=Double.POSITIVE_INFINITY,yMax=Double.NEGATIVE_INFINITY;

    /** La courbe est-elle visible ? */
    private boolean fVisible=true;

    /** La courbe est-elle visible dans la liste des séries à tracer ?
     * Ce flag existe pour permettre de supprimer des séries du menu contextuel sur l'axe X mais pouvoir les
     * faire réapparaitre ultérieurement
     */
    private boolean fVisibleInMenu=true;

    /** Configuration possible des plages pour les PointsMobiles */
    private ConfigPlage fConfigPlage;

    /** La série est-elle sélectionnable par curseur ? */
    private boolean fCursorable;

    /** La série est-elle active ? */
    private boolean fActive=true;

    /**
     * Optional label for the cursor output; when null, the series name is used instead.
     */
    private String fOutputLabel;

    /** Etat de la série : sélectionnée ou pas */
    private boolean fHighlighted;

    /**
     * Construit une courbe avec son nom
     * @param nom
     */
    public Serie(String nom) {
        fNom=nom;
        fCouleur=Color.black;
        fCursorable=true;
    }

    /**
     * La série est-elle activée ? La série n'est visible que si elle est à la fois visible et active.
     * @return vrai si la série est active
     */
    public boolean isActive() {
        return fActive;
    }

    /**
     * Fixe l'état "actif" de la série.
     * @param pActive Le nouveau flag d'activation.
     */
    @Override
    public void setActive(boolean pActive) {
        fActive = pActive;
    }

    /**
     * La série doit-elle être visible dans la liste des séries à tracer ? 
     * Ce flag existe pour permettre de supprimer des séries du menu contextuel sur l'axe X mais pouvoir les
     * faire réapparaitre ultérieurement
     * @return vrai si la série est incluse dans le menu contextuel
     */
    public boolean isVisibleInMenu() {
        return fVisibleInMenu;
    }

    /**
     * Fixe le fait que la série doit-elle être visible dans la liste des séries à tracer.
     * @param pVisibleInMenu vrai si la série est incluse dans le menu contextuel
     */
    public void setVisibleInMenu(boolean pVisibleInMenu) {
        fVisibleInMenu = pVisibleInMenu;
    }

    /**
     * Libellé de la série pour la ligne de sortie des coordonnées du curseur
     * @return le libellé, ou le nom de la série s'il n'est pas défini
     */
    public String getOutpuLabel() {
        return(fOutputLabel==null ? fNom : fOutputLabel);
    }

    /**
     * Fixe la valeur du libellé de la ligne qui donne dans la sortie textuelle l'abscisse et
     * les ordonnées des points de la série
     * @param pOutputLabel
     */
    public void setOutputLabel(String pOutputLabel) {
        fOutputLabel = pOutputLabel;
    }

    /**
     * RAZ des extrema.
     */
    public void razMinMax() {
        // The infinite initial values make the first point passed to majMinMax become both the min
        // and the max.
        xMin=Double.POSITIVE_INFINITY;
        xMax=Double.NEGATIVE_INFINITY;
        yMin=Double.POSITIVE_INFINITY;
        yMax=Double.NEGATIVE_INFINITY;
    }

    /**
     * Mise à jour des extrema après ajout d'un point.
     *
     * @param x
     * @param y
     */
    public void majMinMax(double x,double y) {
        // The x extrema accept NaN as is; Math.min and Math.max then return NaN, which stays for
        // every later call.
        xMin=Math.min(x,xMin);
        xMax=Math.max(x,xMax);

        // A NaN y is replaced by the current extremum, so the ordinate extrema ignore it.
        yMin=Math.min(Double.isNaN(y) ? yMin : y,yMin);
        yMax=Math.max(Double.isNaN(y) ? yMax : y,yMax);
    }
    
    /**
     * Remise à jour de tous les extrema après chargement de la série
     */
    public void majMinMax() {
        // The extrema are not reset first; razMinMax must be called beforehand if points were
        // removed.
        for (int i=size()-1;i>=0;i--) {
            majMinMax(getX(i),getY(i));
        }
    }
    
    /**
     * Remise à jour des ordonnées extrêmes après chargement de la série (ou modification sur celles-ci après des incréments)
     */
    public void majMinMaxY() {
        // Resets only the ordinates; the abscissa extrema are kept.
        yMin=Double.POSITIVE_INFINITY;
        yMax=Double.NEGATIVE_INFINITY;
        for (int i=size()-1;i>=0;i--) {
            double y = getY(i);
            yMin=Math.min(Double.isNaN(y) ? yMin : y,yMin);
            yMax=Math.max(Double.isNaN(y) ? yMax : y,yMax);
        }
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMin() {
        return yMin;
    }

    public double getYMax() {
        return yMax;
    }

    /**
     * Plage de valeurs de la série, en Y entre 2 valeurs extrêmes de X. L'ordre des arguments
     * est volontairement indifférent.
     * @param x0 Première borne
     * @param x1 Deuxième borne
     * @return L'intervalle Y
     */
    public abstract Bornes bornesY(double x0,double x1);

    /**
     * Abscisse du point d'indice donné.
     *
     * @param indice
     * @return l'abscisse du point
     */
    public abstract double getX(int indice);

    /**
     * Ordonnée du point d'indice donné.
     *
     * @param indice
     * @return l'ordonnée du point
     */
    public abstract double getY(int indice);

    /**
     * La couleur.
     *
     * @return Color
     */
    public final Color getCouleur() {
        return fCouleur;
    }

    /**
     * Modifie la couleur de la courbe.
     *
     * @param c La nouvelle couleur
     */
    public void setCouleur(Color c) {
        fCouleur=c;
        fireColorChanged();
    }

    /**
     * Taille de la série.
     *
     * @return le nombre de points de la série
     */
    public abstract int size();

    /**
     * Le nom de l ensemble de points.
     *
     * @return le nom de la série
     */
    public String getNom() {
        return fNom;
    }

    /**
     * Modifie le nom de la série.
     *
     * @param nom
     */
    public void setNom(String nom) {
        this.fNom=nom;
        fireSerieRenamed();
    }

    /**
     * Dessine toute la série dont les abscisses sont au dessus du xMin de l'axe Horizontal.
     *
     * @param g Le cadre graphique
     * @param xMin Abscisse minimale de tracé
     * @param xMax Abscisse maximale de tracé
     * @param pPasAffichage Le "pas d'affichage" : le point sera tracé une fois sur N.
     */
    public abstract void dessine(Graphics g,double xMin,double xMax,int pPasAffichage);

    @Override
    public String toString() {
        return fNom;
    }

    /**
     * Sauve les coordonnées dans un fichier.
     *
     * @param pNomFic Le nom du fichier de sauvegarde
     * @return le nom du fichier Texte de sauvegarde (null si échec)
     */
    public String save(String pNomFic) {
        try {
            // The extension check ignores case: "a.TXT" stays as is, while "a" becomes "a.txt".
            if (!pNomFic.toLowerCase().endsWith(".txt")) {
                pNomFic=pNomFic+".txt";
            }
            StringWriter sw=new StringWriter(10000);
            PrintWriter pw=new PrintWriter(sw);
            pw.println(fNom);
            if (fRepere!=null) {
                pw.println(fRepere.getAxeH().getEtiquette()+";"+fRepere.getAxeV().getEtiquette());
            } else {
                pw.println(";");
            }
            int nb=size();
            for (int i=0;i<nb;i++) {
                // Decimal points become commas, so 1.5 and 2.0 are written as "1,5;2,0".
                pw.println((getX(i)+";"+getY(i)).replace('.',','));
            }
            pw.flush();
            FileOutputStream fos=new FileOutputStream(pNomFic);
            FileChannel channelOut=fos.getChannel();
            // ISO-8859-1 encoding; encode throws a CharacterCodingException, which is an
            // IOException, for characters outside that set.
            CharsetEncoder encoder=StandardCharsets.ISO_8859_1.newEncoder();
            channelOut.write(encoder.encode(CharBuffer.wrap(sw.toString())));
            channelOut.close();
            fos.flush();
            fos.close();
            pw.close();
            // Only the file name is returned, without its directory.
            return(new File(pNomFic).getName());
        } catch (IOException e) {
            // On an I/O error the method returns null, and streams that are already open are not
            // closed.
            return null;
        }
    }

    /**
     * Supprime un point.
     *
     * @param indice
     */
    public abstract void remove(int indice);

    /**
     * Ajoute un auditeur
     *
     * @param l
     */
    public void addSerieListener(SerieListener l) {
        // Null and already-registered listeners are ignored.
        if ((l!=null)&&!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Supprime un auditeur
     *
     * @param l
     */
    public void removeSerieListener(SerieListener l) {
        listeners.remove(l);
    }

    /**
     * Notifie les auditeurs que la série a été renommée
     */
    public void fireSerieRenamed() {
        // Iterating in reverse lets a listener remove itself during notification without skipping
        // any other listener.
        for (int i=listeners.size()-1;i>=0;i--) {
            listeners.get(i).serieRenamed(this);
        }
    }

    /**
     * Notifie les auditeurs que la série a été changée de couleur
     */
    public void fireColorChanged() {
        for (int i=listeners.size()-1;i>=0;i--) {
            listeners.get(i).serieColorChanged(this);
        }
    }

    /**
     * Notifie les auditeurs que la série a changé de visibilité
     */
    public void fireVisibilityChanged() {
        for (int i=listeners.size()-1;i>=0;i--) {
            listeners.get(i).serieVisibilityChanged(this);
        }
    }

    /**
     * Supprime tous les points de la série. Cette dernière est vidée mais pas supprimée.
     */
    public abstract void clear();

    /**
     * Abscisse pour laquelle l'ordonnée de la courbe est minimum.
     *
     * @return NaN s'il n y a pas d abscisse pour le minimum
     */
    public double getXpourYMin() {
        for (int i=size()-1;i>=0;i--) {
            // The exact comparison with the cached yMin only matches while the extrema are
            // current; the last matching index wins.
            if (getY(i)==yMin) {
                return getX(i);
            }
        }
        // Also reached for an empty series or when yMin is still +infinity.
        return Double.NaN;
    }

    @Override
    public boolean equals(Object pObj) {
        // Equality uses the runtime class and the name only; hashCode is not overridden.
        return ((pObj!=null)&&(pObj.getClass().equals(getClass()))&&fNom.equals(((Serie) pObj).fNom));
    }

    @Override
    public Element getDomElement(Document pDoc) {
        Element root=pDoc.createElement(MapXmlGraph.getInstance().getNomElement(Serie.class));
        root.setAttribute(DOM_NOM,fNom);
        // Only the name, the visibility and the colour are written; the active flag, the
        // cursorable flag and the output label are not.
        root.setAttribute(DOM_VISIBLE,String.valueOf(fVisible));
        root.appendChild(XmlUtils.createColorNode(pDoc,fCouleur));
        return root;
    }

    /**
     * Affecte les attributs de l'objet en provenance du noeud de description XML
     *
     * @param pNoeud
     */
    @Override
    public void setProperties(Node pNoeud) {
        // The setters used here notify the listeners, including the visibility change when it
        // differs.
        setNom(XmlUtils.getAttributeStringValue(pNoeud,DOM_NOM,"?"));
        setVisible(XmlUtils.getAttributeBooleanValue(pNoeud,DOM_VISIBLE,true));
        setCouleur(XmlUtils.getColor(pNoeud));
    }

    /**
     * Renvoie l'indice du point graphique de la courbe le plus proche du point donné.
     *
     * @param point
     * @return -1 si pas de point (-> courbe vide !)
     */
    public abstract int getIndice(Point point);

    /**
     * Renvoie le i-ème point de la courbe
     * @return le point d'indice donné
     */
    public abstract PointGraphique get(int pIndice);

    /**
     * Renvoie le repère de la courbe.
     * @return le repère
     */
    public Repere getRepere() {
        return fRepere;
    }

    /**
     * Fixe le repère de cette courbe.
     * @param pRepere
     */
    void setRepere(Repere pRepere) {
        // Rebinding is refused only when the new frame belongs to a different drawing; a null
        // pRepere with an existing frame throws a NullPointerException.
        if ((fRepere!=null)&&(pRepere!=fRepere)&&(fRepere.getDessin()!=pRepere.getDessin())) {
            throw new IllegalArgumentException(Messages.getString("Serie.3")); //$NON-NLS-1$
        }
        fRepere=pRepere;
    }

    /**
     * Distance entre la série de points et un point graphique. Utilisé pour la recherche du premier point de la
     * série en mode "curseur automatique".
     * @param pPoint Le point recherché
     * @return la distance
     */
    public abstract double distance(Point pPoint);

    /**
     * These helpers require fRepere to be set.
     */
    protected double hValToPix(double x) {
        return fRepere.fAxeH.valToPix(x);
    }

    protected double vValToPix(double x) {
        return fRepere.fAxeV.valToPix(x);
    }

    /**
     * Couleur d'un point. Permet d'avoir des couleurs différentes (textes, etc...)
     * @param pIndiceValeur Indice du point
     * @return la couleur du point
     */
    public Color getCouleur(int pIndiceValeur) {
        return getCouleur();
    }

    /** Indique si la courbe est visible ou pas */
    public boolean isVisible() {
        // Visible only when both the active flag and the visible flag are true.
        return(fActive && fVisible);
    }

    /** Indique si la courbe doit être visible/masquée sur l'affichage */
    public void setVisible(boolean etat) {
        if (etat!=fVisible) {
            fVisible=etat;
            // Hiding a cursorable series that has a frame resets the drawing's cursor.
            if (!fVisible&&(fRepere!=null)&&fCursorable) {
                fRepere.getAxeH().getDessin().setCurseur(null,0);
            }
            fireVisibilityChanged();
        }
    }

    /**
     * Configuration éventuelle des plages associées à la courbe.
     */
    public ConfigPlage getConfigPlage() {
        return fConfigPlage;
    }

    /**
     * Fixe la configuration des plages associées à la courbe.
     * @param pConfigPlage 
     */
    public void setConfigPlage(ConfigPlage pConfigPlage) {
        fConfigPlage = pConfigPlage;
    }

    /**
     * Indique que la série est "cursorable" (par défaut, ça va de soi). Permet de laisser une série toujours affichée
     * sans risquer de produire un grand nombre d'informations un peu absurdes dans l'interface "conseiller".
     * @return vrai si la série est cursorable et active
     */
    public boolean isCursorable() {
        // Cursorable only while the series is also active.
        return(fCursorable && fActive);
    }

    /**
     * Détermine si la série est bien "cursorable" : on peut créer un curseur dessus.
     * @param pCursorable
     */
    public void setCursorable(boolean pCursorable) {
        fCursorable = pCursorable;
    }

    /**
     * Dessine seulement un exemple des symboles employés pour la série, voire un petit morceau de courbe
     * @param pG
     * @param pXMin
     * @param pYMin
     * @param pLargeur
     * @param pHauteur
     */
    public abstract void dessineLegende(Graphics2D pG,int pXMin,int pYMin,int pLargeur,int pHauteur);

    /**
     * Calcule la plage de la série (entre 2 points) correspondant à un intervalle donné.
     * @param pX0
     * @param pX1
     * @return la plage d'indices correspondante
     */
    public abstract Plage plageFor(double pX0,double pX1);

    /**
     * Abscisse minimale de la série affichée. Cette méthode doit être réimplémentée dans le contexte de plages
     * glissantes.
     * @return l'abscisse minimale affichée
     */
    public double getXMinAff() {
        return(getXMin());
    }

    /**
     * Abscisse maximale de la série affichée. Cette méthode doit être réimplémentée dans le contexte de plages
     * glissantes.
     * @return l'abscisse maximale affichée
     */
    public double getXMaxAff() {
        return(getXMax());
    }

    /** Etat de la série : sélectionnée ou pas */
    public boolean isHighlighted() {
        return(fHighlighted);
    }

    /** Etat de la série : sélectionnée ou pas */
    public void setHighlighted(boolean pState) {
        fHighlighted = pState;
    }

    /** Nom de la série affiché dans la légende. Par défaut, ce nom est le nom de la série.
     * 
     * @return le nom de la série affiché dans la légende
     * 
     */
    public String getNomLegende() {
        return getNom();
    }

    /**
     * True if at least one y in [iMin, iMax] is neither NaN nor 0; both bounds are included and
     * are not checked against size().
     */
    public boolean isNotEmpyOrNull(int iMin,int iMax) {
        // Vrai si au moins une ordonnée de la plage n'est ni NaN ni nulle
        if (size()==0) {
            return false;
        }

        for (int i=iMin;i<=iMax;i++) {
            double y=getY(i);
            if (!Double.isNaN(y)&&(y!=0)) {
                return(true);
            }
        }
        return(false);
    }
}
