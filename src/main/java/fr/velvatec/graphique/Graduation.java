/*
 * Draws one chart axis's tick marks and labels, measures the space they take up, and saves and
 * restores the axis settings as XML attributes. Tick values come from computePositions, which
 * calls PositionComputer on the master axis when there is one. Concrete subclasses draw and
 * measure one tick through dessineGraduation and empriseGraduation. The setters for shared
 * settings (distribution mode, count, interval, positions, size, orientation) return at once on a
 * slave axis. On other axes they copy the value straight into the fields of every linked axis's
 * graduation. Listeners on the ElementListenerHelper are told when drawing starts and ends, when
 * the distribution changes and when the formatter is replaced.
 */
package fr.velvatec.graphique;

import fr.velvatec.graphique.formatter.DecimalFormatter;
import fr.velvatec.graphique.formatter.IFormatter;
import fr.velvatec.util.commun.Dichotomie;
import fr.velvatec.util.commun.ElementListenerHelper;
import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.commun.Vecteur;
import fr.velvatec.util.ihm.SharedFrame;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Subclasses choose the direction and how a single tick looks. Extending MouseInputAdapter lets an
 * instance be registered as a mouse listener, and only mouseClicked is overridden here.
 */
public abstract class Graduation extends MouseInputAdapter implements IWidget, Positionnable {

    /**
     * Keys sent through fireValueChanged: a distribution change, the start and the end of dessine,
     * and a formatter replacement.
     */
    public static final String PROPERTY_REPARTITION = "repartition";
    public static final String KEY_DRAWING = "drawing";
    public static final String KEY_DRAWN = "drawn";
    public static final String KEY_FORMATTER = "formatter";

    /**
     * Attribute names shared by getDomElement and setProperties, so renaming one stops saved
     * documents from being read back.
     */
    private static final String DOM_REPARTITION = "repartition";
    private static final String DOM_INTERVALLE = "intervalle";
    private static final String DOM_NOMBRE = "nombre";
    private static final String DOM_POSITIONS = "positions";
    private static final String DOM_TAILLE = "taille";
    private static final String DOM_ORIENTATION = "orientation";
    private static final String DOM_VISIBLE = "visible";
    private static final String DOM_MARGE_HAUT = "marge-haut";
    private static final String DOM_MARGE_DROITE = "marge-droite";
    private static final String DOM_MARGE_BAS = "marge-bas";
    private static final String DOM_MARGE_GAUCHE = "marge-gauche";
    private static final String DOM_VALEURS_ENTIERES = "valeurs-entieres";
    private static final String DOM_VALEURS_RONDES = "valeurs-rondes";

    private final Axe fAxe;

    private final ElementListenerHelper fElementListenerHelper = new ElementListenerHelper();

    protected Point fSelectedPoint;
    protected Point fCurrentDrag;
    protected double fZoomDebutDrag;
    protected double fValSelection;
    /**
     * Reset at every dessine call and filled only with the values whose tick was actually drawn.
     */
    protected Vecteur fLastDrawingPositions;
    protected boolean fValeursEntieres = false;
    protected boolean fValeursRondes = false;
    protected boolean fDeplacable = true;
    protected PositionGraduation positionGraduation = PositionGraduation.OUT_DRAW_CANVAS;

    private Font fPolice = Utilitaire.FONT_PLAIN_9;
    private Color fCouleur = Color.BLACK;
    private Color fCouleurTexte = Color.BLACK;
    /**
     * Selects which of fIntervalle, fNombre or fPositions drives the ticks. The other two keep
     * whatever value they last had.
     */
    private Repartition fRepartition;
    private double fIntervalle;
    private int fNombre;
    private double[] fPositions;
    private double fOrientation = 0.;
    private int fTaille = 2;
    private IFormatter fFormatter = new DecimalFormatter();
    private boolean fVisible = true;
    private boolean fAfficheMinMax;
    private boolean fSelected;
    /**
     * Stays null until setMinSpaceVerifier is called.
     */
    private MinSpaceVerifier fMinSpaceVerifier;
    private Marges fMarges = new Marges(3, 3, 3, 3);

    /**
     * fAxe must be assigned before setNombre(5), because setNombre calls getAxe(). If pAxe already
     * has a master, setNombre returns early and fNombre stays 0.
     */
    public Graduation(Axe pAxe) {
        fAxe = pAxe;
        fRepartition = Repartition.NOMBRE;
        setNombre(5);
    }

    /**
     * Rotates (X, Y) about (Xc, Yc) by A radians, rounds each coordinate to the nearest integer,
     * then shifts Y by pTH. For example, (10, 0) about (0, 0) with A = π/2 gives round(≈0) = 0 and
     * round(10) = 10, and pTH = 5 turns that into (0, 15).
     */
    public static Point2D rotate(double X, double Y, double Xc, double Yc, double A, double pTH) {
        double Xr = Math.round((X - Xc) * Math.cos(A) - (Y - Yc) * Math.sin(A) + Xc);
        double Yr = Math.round((Y - Yc) * Math.cos(A) + (X - Xc) * Math.sin(A) + Yc);

        return new Point2D.Double(Xr, Yr + pTH);
    }

    /**
     * Rotates every vertex about the same pivot. The int casts lose nothing, because the
     * single-point rotate has already rounded each coordinate.
     */
    public static Polygon rotate(Polygon poly, Point pCenter, double pAlpha, double pTH) {
        Polygon res = new Polygon();
        Point2D p;
        for (int i = 0; i < poly.npoints; i++) {
            p = rotate(poly.xpoints[i], poly.ypoints[i],
                    pCenter.getX(), pCenter.getY(), pAlpha, pTH);
            res.addPoint((int) p.getX(), (int) p.getY());
        }

        return res;
    }

    /**
     * Returns null for null. Vertices run top-left, top-right, bottom-right, bottom-left in screen
     * coordinates.
     */
    public static Polygon rectangleToPolygon(Rectangle rect) {
        if (rect == null) return null;

        Polygon result = new Polygon();
        result.addPoint(rect.x, rect.y);
        result.addPoint(rect.x + rect.width, rect.y);
        result.addPoint(rect.x + rect.width, rect.y + rect.height);
        result.addPoint(rect.x, rect.y + rect.height);

        return result;
    }

    /**
     * Parses the text written by Arrays.toString: the brackets are stripped and the rest is split
     * on ", ", so "[1.0, 2.5]" gives {1.0, 2.5}. A non-numeric item throws NumberFormatException,
     * and setProperties does not catch it.
     */
    private static double[] fromString(String string) {
        String content = string.replace("[", "").replace("]", "").trim();
        // "[]" (no positions) gives an empty array
        if (content.isEmpty()) {
            return new double[0];
        }
        String[] strings = content.split(", ");
        double[] result = new double[strings.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Double.parseDouble(strings[i]);
        }

        return result;
    }

    public ElementListenerHelper getElementListenerHelper() {
        return fElementListenerHelper;
    }

    public double[] getLastDrawingPositions() {
        // Before the first dessine call this gives an empty array, as it does after a call where
        // the graduation was hidden.
        return fLastDrawingPositions == null ? new double[0] : fLastDrawingPositions.toArray();
    }

    public Font getPolice() {
        return fPolice;
    }

    public void setPolice(Font pPolice) {
        fPolice = pPolice;
    }

    @Override
    public double getIntervalle() {
        return fIntervalle;
    }

    /**
     * On a slave axis the call is ignored and no event is fired. Otherwise linked graduations are
     * updated through their fields, not their setters, so they fire no event of their own.
     */
    @Override
    public void setIntervalle(double pIntervalle) {
        if (getAxe().getMaster() != null) {
            return;
        }
        fRepartition = Repartition.INTERVALLE;
        fIntervalle = pIntervalle;
        for (Axe axe : getAxe().getLinkedAxes()) {
            axe.getGraduation().fIntervalle = fIntervalle;
            axe.getGraduation().fRepartition = fRepartition;
        }
        fElementListenerHelper.fireValueChanged(PROPERTY_REPARTITION, this);
    }

    @Override
    public int getNombre() {
        return fNombre;
    }

    @Override
    public void setNombre(int pNombre) {
        if (getAxe().getMaster() != null) {
            return;
        }
        fRepartition = Repartition.NOMBRE;
        fNombre = pNombre;
        for (Axe axe : getAxe().getLinkedAxes()) {
            axe.getGraduation().fNombre = fNombre;
            axe.getGraduation().fRepartition = fRepartition;
        }
        fElementListenerHelper.fireValueChanged(PROPERTY_REPARTITION, this);
    }

    public double[] getPositions() {
        return this.fPositions;
    }

    public void setPositions(double[] pPositions) {
        if (getAxe().getMaster() != null) {
            return;
        }
        fRepartition = Repartition.POSITIONS;
        // Every linked graduation ends up holding the same array reference as this one.
        fPositions = pPositions;
        for (Axe axe : getAxe().getLinkedAxes()) {
            axe.getGraduation().fPositions = fPositions;
            axe.getGraduation().fRepartition = fRepartition;
        }
        fElementListenerHelper.fireValueChanged(PROPERTY_REPARTITION, this);
    }

    public Color getCouleur() {
        return fCouleur;
    }

    public void setCouleur(Color pCouleur) {
        fCouleur = pCouleur;
    }

    public int getTaille() {
        return fTaille;
    }

    /**
     * Unlike the distribution setters, this one fires no event.
     */
    public void setTaille(int pHauteur) {
        if (getAxe().getMaster() != null) {
            return;
        }
        fTaille = pHauteur;
        for (Axe axe : getAxe().getLinkedAxes()) {
            axe.getGraduation().fTaille = fTaille;
        }
    }

    /**
     * Only the axis used for the range and the other-axis position switches to the master. The
     * positions passed in are still this graduation's own fPositions.
     */
    protected double[] computePositions(Axe pAxe) {

        // Le axe esclave prend les positions du axe maitre
        Axe axe = pAxe.getMaster() == null ? pAxe : pAxe.getMaster();

        return PositionComputer.compute(this, axe, axe.getPositionAutreAxe(), fPositions);
    }


    /**
     * Dessin de la graduation
     */
    @Override
    public void dessine(Graphics g) {
        // This fires before the visibility test, so listeners get KEY_DRAWING even when nothing is
        // drawn. KEY_DRAWN fires only when the method reaches its end.
        getElementListenerHelper().fireValueChanged(KEY_DRAWING, this);
        fLastDrawingPositions = new Vecteur();

        if (!fVisible) {
            return;
        }

        double[] positions = computePositions(fAxe);
        // With a single position, both the first and the last steps handle index 0.
        if (positions.length == 0) {
            return;
        }
        g.setColor(fCouleur);
        Font oldFont = g.getFont();
        g.setFont(getActualFont());

        Polygon poly;
        double val;
        String[] sVals;
        int i;
        Polygon[] polygons = new Polygon[2];

        i = 0;
        // Only the first value goes through valueFor before the pixel conversion. Every other
        // index uses the raw position.
        val = fFormatter.valueFor(positions[i]);
        // All labels are formatted in one call, and index i of the result matches positions[i].
        sVals = fFormatter.format(positions);
        poly = dessineGraduation(g, (int) fAxe.valToPix(val), sVals[i], new Polygon[0]);
        if (poly != null) {
            fLastDrawingPositions.ajouter(val);
            polygons[0] = poly;
        }

        i = positions.length - 1;
        val = positions[i];
        poly = dessineGraduation(g, (int) fAxe.valToPix(val), sVals[i], new Polygon[]{polygons[0]});
        if (poly != null) {
            fLastDrawingPositions.ajouter(val);
            polygons[1] = poly;
        }

        for (i = 1; i < positions.length - 1; i++) {
            val = positions[i];
            poly = dessineGraduation(g, (int) fAxe.valToPix(val), sVals[i], polygons);
            if (poly != null) {
                fLastDrawingPositions.ajouter(val);
                polygons[0] = poly;
            }
        }

        g.setFont(oldFont);

        getElementListenerHelper().fireValueChanged(KEY_DRAWN, this);
    }

    public boolean isAfficheMinMax() {
        return fAfficheMinMax;
    }

    public void setAfficheMinMax(boolean pAfficheMinMax) {
        this.fAfficheMinMax = pAfficheMinMax;
    }

    /**
     * Returns the union of the label bounds that would be drawn. An empty rectangle is returned
     * when the graduation is hidden, when there are no positions or when no label is kept.
     */
    protected Rectangle2D emprise(Graphics pGraphics) {
        if (!fVisible) {
            return new Rectangle2D.Double();
        }

        double[] positions = computePositions(fAxe);
        if (positions.length == 0) {
            return new Rectangle2D.Double();
        }

        Font oldFont = pGraphics.getFont();
        pGraphics.setFont(getActualFont());
        ArrayList<Rectangle> rectList = new ArrayList<>();
        int i;
        Polygon poly;
        double val;
        String[] sVals = fFormatter.format(positions);

        // Indices 0 to length-1 are visited in the order Dichotomie gives. A label whose bounds
        // overlap a kept one triggers dic.skip() and is left out.
        Dichotomie dic = new Dichotomie(0, positions.length - 1);
        while (dic.hasNext()) {
            i = dic.next();

            val = positions[i];
            poly = empriseGraduation(pGraphics, (int) fAxe.valToPix(val), sVals[i]);
            if (poly != null) {
                Rectangle r = poly.getBounds();

                if (intersects(r, rectList)) {
                    dic.skip();
                } else {
                    rectList.add(r);
                }
            }
        }

        pGraphics.setFont(oldFont);

        Rectangle2D rect;
        // The union starts from the first kept rectangle, so the empty case has to be handled
        // first.
        if (rectList.isEmpty())
            rect = new Rectangle2D.Double();
        else {
            rect = rectList.get(0);
            for (i = 1; i < rectList.size(); i++) {
                rect = rect.createUnion(rectList.get(i));
            }
        }

        return rect;
    }

    /**
     * This test compares only axis-aligned bounding boxes. The public overload below compares the
     * exact polygon shapes.
     */
    private boolean intersects(Rectangle pRect, List<Rectangle> pRectList) {
        for (Rectangle r : pRectList) {
            if (pRect.intersects(r)) return true;
        }
        return false;
    }

    /**
     * Dessin de la graduation
     */
    protected abstract Polygon dessineGraduation(Graphics g, int pix, String s, Polygon[] polygons);

    protected abstract Polygon empriseGraduation(Graphics g, int pix, String s);


    @Override
    public Element getDomElement(Document doc) {
        // The element name comes from MapXmlGraph. Colour and font go in as child nodes and
        // everything else goes in as attributes.
        Element elt = doc.createElement(MapXmlGraph.getInstance().getNomElement(this));

        elt.appendChild(XmlUtils.createColorNode(doc, fCouleur));
        elt.appendChild(XmlUtils.createPoliceNode(doc, fPolice));

        elt.setAttribute(DOM_REPARTITION, String.valueOf(fRepartition));
        // Only the attribute for the current mode is written, so the values of the other modes are
        // not saved.
        switch (fRepartition) {
            case NOMBRE:
                elt.setAttribute(DOM_NOMBRE, String.valueOf(fNombre));
                break;
            case INTERVALLE:
                elt.setAttribute(DOM_INTERVALLE, String.valueOf(fIntervalle));
                break;
            case POSITIONS:
                // This produces the "[a, b]" form that fromString parses back.
                elt.setAttribute(DOM_POSITIONS, Arrays.toString(fPositions));
                break;
            default:
                break;
        }

        elt.setAttribute(DOM_TAILLE, String.valueOf(fTaille));
        elt.setAttribute(DOM_ORIENTATION, String.valueOf(fOrientation));
        elt.setAttribute(DOM_VISIBLE, String.valueOf(fVisible));
        elt.setAttribute(DOM_MARGE_HAUT, String.valueOf(fMarges.getHaut()));
        elt.setAttribute(DOM_MARGE_DROITE, String.valueOf(fMarges.getDroite()));
        elt.setAttribute(DOM_MARGE_BAS, String.valueOf(fMarges.getBas()));
        elt.setAttribute(DOM_MARGE_GAUCHE, String.valueOf(fMarges.getGauche()));
        elt.setAttribute(DOM_VALEURS_ENTIERES, String.valueOf(fValeursEntieres));
        elt.setAttribute(DOM_VALEURS_RONDES, String.valueOf(fValeursRondes));
        return elt;
    }

    @Override
    public void setProperties(Node pNoeud) {
        setCouleur(XmlUtils.getColor(pNoeud));
        setPolice(XmlUtils.getPolice(pNoeud));

        Repartition repartition;
        try {
            // valueOf throws on an unknown name. That case and any other failure fall back to
            // NOMBRE.
            repartition = Repartition.valueOf(
                    XmlUtils.getAttributeStringValue(pNoeud, Graduation.DOM_REPARTITION, Repartition.NOMBRE.toString()));
        } catch (Exception ex) {
            repartition = Repartition.NOMBRE;
        }

        switch (repartition) {
            case NOMBRE:
                setNombre(XmlUtils.getAttributeIntValue(pNoeud, Graduation.DOM_NOMBRE, 5));
                break;
            case INTERVALLE:
                setIntervalle(XmlUtils.getAttributeDoubleValue(pNoeud, Graduation.DOM_INTERVALLE, 1.0));
                break;
            case POSITIONS:
                setPositions(fromString(XmlUtils.getAttributeStringValue(pNoeud, Graduation.DOM_POSITIONS, "[]")));
                break;
            default:
                break;
        }

        setTaille(XmlUtils.getAttributeIntValue(pNoeud, Graduation.DOM_TAILLE, 2));
        setOrientation(XmlUtils.getAttributeDoubleValue(pNoeud, Graduation.DOM_ORIENTATION, 0.));
        setVisible(XmlUtils.getAttributeBooleanValue(pNoeud, Graduation.DOM_VISIBLE, true));


        setMarges(new Marges(XmlUtils.getAttributeDoubleValue(pNoeud, Graduation.DOM_MARGE_HAUT, 3),
                XmlUtils.getAttributeDoubleValue(pNoeud, Graduation.DOM_MARGE_DROITE, 3),
                XmlUtils.getAttributeDoubleValue(pNoeud, Graduation.DOM_MARGE_BAS, 3),
                XmlUtils.getAttributeDoubleValue(pNoeud, Graduation.DOM_MARGE_GAUCHE, 3)
        ));
        setValeursEntieres(XmlUtils.getAttributeBooleanValue(pNoeud, Graduation.DOM_VALEURS_ENTIERES, true));
        setValeursRondes(XmlUtils.getAttributeBooleanValue(pNoeud, Graduation.DOM_VALEURS_RONDES, true));
    }

    @Override
    public boolean isVisible() {
        return fVisible;
    }

    @Override
    public void setVisible(boolean pVisible) {
        fVisible = pVisible;
    }

    public Color getCouleurTexte() {
        return fCouleurTexte;
    }

    public void setCouleurTexte(Color pCouleurTexte) {
        fCouleurTexte = pCouleurTexte;
    }

    public abstract Direction getDirection();

    public double getOrientation() {
        return fOrientation;
    }

    public void setOrientation(double pOrientation) {
        if (getAxe().getMaster() != null) {
            return;
        }
        fOrientation = pOrientation;
        for (Axe axe : getAxe().getLinkedAxes()) {
            axe.getGraduation().fOrientation = fOrientation;
        }
    }

    public IFormatter getFormatter() {
        return fFormatter;
    }

    public void setFormatter(IFormatter pFormatter) {
        this.fFormatter = pFormatter;
        getElementListenerHelper().fireValueChanged(KEY_FORMATTER, this);
    }

    public Axe getAxe() {
        return fAxe;
    }

    @Override
    public boolean isSelected() {
        return fSelected;
    }

    @Override
    public void setSelected(boolean pSelected) {
        this.fSelected = pSelected;
    }

    @Override
    public MinSpaceVerifier getMinSpaceVerifier() {
        return fMinSpaceVerifier;
    }

    public void setMinSpaceVerifier(MinSpaceVerifier pMinSpaceVerifier) {
        fMinSpaceVerifier = pMinSpaceVerifier;
    }

    @Override
    public Repartition getRepartition() {
        return fRepartition;
    }

    /**
     * Returns false for a null polygon and skips null entries. It returns true as soon as the area
     * shared with any polygon is not empty.
     */
    public boolean intersects(Polygon pPolygon, Polygon[] pPolygons) {
        if (pPolygon == null) return false;
        for (Polygon p : pPolygons) {
            if (p != null) {
                Area a = new Area(pPolygon);
                a.intersect(new Area(p));
                if (!a.isEmpty()) return true;
            }
        }

        return false;
    }

    public Marges getMarges() {
        return fMarges;
    }

    public void setMarges(Marges pMarges) {
        this.fMarges = pMarges;
    }

    /**
     * Uses integer division to keep at least eight text lines within the drawing's height. For a
     * height of 60 and size 9, 60/9 = 6 < 8, so a font of size 60/8 = 7 is built with the same
     * name and style. A height of 100 gives 11, so the original font is kept.
     */
    public Font getActualFont() {
        if (getAxe().getDessin().getHeight() / getPolice().getSize() < 8) {
            return new Font(getPolice().getFontName(), getPolice().getStyle(), getAxe().getDessin().getHeight() / 8);
        } else {
            return getPolice();
        }
    }

    @Override
    public boolean isIntValues() {
        return fValeursEntieres;
    }

    public void setValeursEntieres(boolean pValeursEntieres) {
        this.fValeursEntieres = pValeursEntieres;
    }

    @Override
    public boolean isValeursRondes() {
        return fValeursRondes;
    }

    public void setValeursRondes(boolean pValeursRondes) {
        this.fValeursRondes = pValeursRondes;
    }

    public PositionGraduation getPositionGraduation() {
        return positionGraduation;
    }

    public void setPositionGraduation(PositionGraduation pPositionGraduation) {
        this.positionGraduation = pPositionGraduation;
    }

    @Override
    public void mouseClicked(MouseEvent pE) {
        // Reacts to any click count other than 1, such as a double click. The properties dialog is
        // owned by a new SharedFrame, which is disposed once setVisible(true) returns, and then
        // the clicked component is repainted.
        if (pE.getClickCount() != 1) {
            JFrame f = new SharedFrame();
            SwingUtilities.invokeLater(
                    () -> {
                        JProprietesGraphique d = new JProprietesGraphique(f, getAxe().getDessin());
                        d.selectRepere(getAxe().getRepere());
                        d.setLocationRelativeTo(pE.getComponent());
                        d.setVisible(true);
                        f.dispose();
                        pE.getComponent().repaint();
                    });
        }
    }

    /**
     * Returned as stored. The flag starts true and is only changed by setDeplacable.
     */
    @Override
    public boolean isDeplacable() {
        return fDeplacable;
    }

    public void setDeplacable(boolean pDeplacable) {
        fDeplacable = pDeplacable;
    }

}
