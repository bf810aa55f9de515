/*
 * Holds the drawing constants for model diagrams and graphs: AWT fonts scaled from a base size
 * read once from a properties file when the class loads, and colours for reservoirs, flows,
 * curves, periods and tabs. It also holds a lookup that picks a flow's colour from its discharge
 * law. Static initializers run in textual order. The font-size block therefore runs before the
 * fonts that use it, and the COULEURS_FLUX map exists before the last block fills it. All values
 * are fixed once the class is loaded.
 */
package fr.quanonor.karstmod.ihm;

import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.FlowNode;
import fr.quanonor.karstmod.modele.flow.law.IDischargeLaw;
import fr.quanonor.karstmod.modele.flow.law.LoiDerivation;
import fr.quanonor.karstmod.modele.flow.law.LoiHauteurRelative;
import fr.quanonor.karstmod.modele.flow.law.LoiHysteresis;
import fr.quanonor.karstmod.modele.flow.law.LoiLineaire;
import fr.quanonor.karstmod.modele.flow.law.LoiSeuil;

import java.awt.Color;
import java.awt.Font;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Styles
{
    /**
     * Base point size for most fonts below, assigned exactly once by the following static block.
     */
    public static final int FONT_SIZE_BASE;

    static
    {
        int fontSizeBase;
        try
        {
            Properties properties = new Properties();
            // The relative path resolves against the process working directory, and a missing or
            // unreadable file throws into the catch.
            properties.load(new FileReader("KarstModConfig.properties"));
            // A missing key makes get return null so toString throws, and a non-integer value
            // makes parseInt throw; both end in the catch.
            fontSizeBase = Integer.parseInt(properties.get("font-size").toString());
        }
        catch(Exception pE)
        {
            // Any failure while reading the setting gives 11, for example when
            // KarstModConfig.properties is absent.
            fontSizeBase = 11;
        }
        // A single assignment after the try/catch keeps the final field definitely assigned on
        // every path.
        FONT_SIZE_BASE = fontSizeBase;
    }

    public static final String FONT_FAMILY = "HELVETICA";
    /**
     * Sizes are offsets from the base: with the default 11, this font is 11, element labels 12,
     * reservoir names 16 and flow names 13.
     */
    public static final Font FONT_DEFAUT = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE);
    public static final Font FONT_BOLD = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE);
    public static final Font FONT_LIBELLE_ELEMENT = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 1);
    public static final Font FONT_LIBELLE_PARAMETRE = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE);
    public static final Font FONT_LIBELLE_PARAMETRE_A_CALER = FONT_BOLD;
    public static final Font FONT_0_RESERVOIR = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE + 1);
    public static final Font FONT_LIBELLE_NASH = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 1);
    public static final Font FONT_VALEUR_NASH = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 1);
    public static final Font FONT_NOM_RESERVOIR = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 5);
    /**
     * Graph axis graduations and labels use fixed sizes of 14 and 16 and ignore the configured
     * base.
     */
    public static final Font FONT_GRAPH_AXIS_GRADUATION = new Font(FONT_FAMILY, Font.PLAIN, 14);
    public static final Font FONT_GRAPH_AXIS_GRADUATION_NASH = new Font("", Font.PLAIN, 14);
    /**
     * Converts 30 degrees to radians, about 0.524, the angle used to tilt date graduations.
     */
    public static final double ORIENTATION_GRAPH_AXIS_GRADUATION_DATE = 30 * Math.PI / 180;
    public static final Font FONT_GRAPH_AXIS_LABEL = new Font(FONT_FAMILY, Font.BOLD, 16);
    public static final Font FONT_NOM_FLUX = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 2);
    public static final Font FONT_ABOUT = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE);
    public static final Font FONT_TAB_GRAPHIQUE = new Font(FONT_FAMILY, Font.PLAIN, FONT_SIZE_BASE + 1);
    /**
     * Two points below the base, so 9 with the default size.
     */
    public static final Font FONT_GRAPH_LABEL = new Font("", Font.PLAIN, FONT_SIZE_BASE - 2);
    public static final Font FONT_WARNING = new Font(FONT_FAMILY, Font.BOLD, FONT_SIZE_BASE + 2);

    public static final Color COULEUR_WARNING = new Color(255, 50, 50);
    public static final Color COULEUR_FOND_RESERVOIR = new Color(220, 240, 255);
    public static final Color COULEUR_CADRE_RESERVOIR = Color.BLACK;
    public static final int EPAISSEUR_FOND_RESERVOIR = 2;
    public static final int EPAISSEUR_HAUT_RESERVOIR = 1;
    /**
     * Keyed by discharge law class, filled by the static block at the end of the class and read by
     * getFlowColor. HashMap.get returns null for any class not put there.
     */
    public static final Map<Class<? extends IDischargeLaw>, Color> COULEURS_FLUX = new HashMap<>();
    public static final float EPAISSEUR_FLUX = 2.0f;
    public static final int LONGUEUR_FLECHE = 15;
    public static final int LARGEUR_FLECHE = 5;
    public static final Color COULEURS_EXUTOIRE = Color.BLACK;
    public static final Color COULEUR_FOND_MODELE = Color.WHITE;
    public static final Color COULEURS_FLUX_DONNEE = Color.BLACK;
    public static final Color COULEUR_SELECTION_PARAMETRE = new Color(240, 240, 255);
    public static final Color COULEUR_CADRE_SELECTION_PARAMETRE = new Color(50, 50, 255);
    public static final Color COULEUR_LIBELLE_PARAMETRE_A_CALER = new Color(255, 0, 255);

    public static final Color COULEURS_COURBE_PLUIES = new Color(0, 150, 255);
    public static final Color COULEURS_COURBE_ET = new Color(255, 0, 255);
    public static final Color COULEURS_COURBE_ET_EFF = new Color(100, 0, 200);
    public static final Color COULEURS_COURBE_QPUMPC = new Color(255, 200, 0);
    public static final Color COULEURS_COURBE_QPUMPM = new Color(255, 100, 100);
    public static final Color COULEURS_COURBE_QPUMPL = new Color(255, 100, 255);
    public static final Color COULEURS_COURBE_QPUMPOUT = new Color(155, 0, 100);
    public static final Color COULEURS_COURBE_QOBS = new Color(0, 220, 0);
    public static final Color COULEURS_COURBE_QSIM = new Color(0, 0, 255);
    public static final Color COULEURS_COURBE_QSIM_ALL = new Color(120,120,255);

    /**
     * Four-argument colours carry an alpha from 0 (transparent) to 255 (opaque). Period lines use
     * 100 or 255, and period backgrounds use 10 so they only faintly tint the plot.
     */
    public static final Color COULEUR_TRAIT_CHAUFFE = new Color(255, 0, 196, 100);
    public static final Color COULEUR_TRAIT_CALIBRATION = new Color(255, 196, 0, 255);
    public static final Color COULEUR_TRAIT_VALIDATION = new Color(0, 255, 196, 255);
    public static final Color COULEUR_FOND_CHAUFFE = new Color(255, 0, 192, 10);
    public static final Color COULEUR_FOND_CALIBRATION = new Color(255, 192, 0, 10);
    public static final Color COULEUR_FOND_VALIDATION = new Color(0, 255, 192, 10);
    public static final Color COULEUR_CALIBRATION = new Color(255, 155, 0);
    public static final Color COULEUR_VALIDATION = new Color(0, 155, 155);
    public static final Color COULEUR_POINT = new Color(150, 0, 150);

    public static final Color COULEURS_COURBE_HAUTEUR_E = new Color(70, 200, 70);
    public static final Color COULEURS_COURBE_HAUTEUR_L = new Color(170, 230, 70);
    public static final Color COULEURS_COURBE_HAUTEUR_M = Color.ORANGE;
    public static final Color COULEURS_COURBE_HAUTEUR_C = new Color(200, 90, 70);

    public static final Color COULEURS_COURBE_Z_SIM = new Color(50, 50, 250);
    public static final Color COULEURS_COURBE_Z_OBS = new Color(250, 50, 250);

    public static final Color COULEURS_COURBE_QLEM = new Color(255, 0, 0);
    public static final Color COULEURS_COURBE_QLEL = new Color(255, 170, 0);
    public static final Color COULEURS_COURBE_QLEC = new Color(0, 255, 255);
    public static final Color COULEURS_COURBE_QLES = new Color(0, 0, 255);
    public static final Color COULEURS_COURBE_QREC = new Color(255, 0, 255);
    public static final Color COULEURS_COURBE_QRES = new Color(127, 200, 255);
    public static final Color COULEURS_COURBE_QHYEC = new Color(200, 127, 255);
    public static final Color COULEURS_COURBE_QHYES = new Color(127, 200, 0);
    public static final Color COULEURS_COURBE_QLMS = new Color(255, 127, 200);
    public static final Color COULEURS_COURBE_QEMC = new Color(127, 255, 200);
    public static final Color COULEURS_COURBE_QLCS = new Color(127, 0, 200);
    public static final Color COULEURS_COURBE_QRE = new Color(200, 0, 127);
    public static final Color COULEURS_COURBE_QPROB = new Color(250, 100, 175);

    public static final Color COULEURS_COURBE_QCALCMIN = new Color(120, 120, 120);
    public static final Color COULEURS_COURBE_QCALCMAX = new Color(120, 120, 120);
    public static final Color COULEURS_COURBE_CI = new Color(120, 120, 255);
    /**
     * Same hue as COULEURS_COURBE_CI, with alpha 50 so the filled area stays translucent over the
     * curves.
     */
    public static final Color COULEUR_FOND_COURBE_CI = new Color(120, 120, 255, 50);

    public static final Color COULEUR_CHAMP_ERREUR = new Color(255, 175, 175);

    public static final Color COULEUR_ONGLETS_OP_SET = new Color(0, 0, 125);
    public static final Color COULEUR_ONGLETS_ANALYSE_DONNEES = new Color(0, 100, 25);
    public static final Color COULEUR_ONGLETS_EQUIFINALITE = new Color(100, 25, 0);

    public static final Color COULEUR_FOND_SELECTION_SSI = new Color(190, 200, 255);

    /**
     * Only these four law classes get a colour. LoiDerivation is not mapped because getFlowColor
     * replaces it with the upstream flow's law.
     */
    static
    {
        COULEURS_FLUX.put(LoiLineaire.class, new Color(10, 0, 150));
        COULEURS_FLUX.put(LoiSeuil.class, new Color(204, 0, 0));
        COULEURS_FLUX.put(LoiHysteresis.class, new Color(34, 115, 48));
        COULEURS_FLUX.put(LoiHauteurRelative.class, new Color(130, 0, 126));
    }

    /**
     * Retourne la couleur associée à un flux.
     * Nota : pour une dérivation, on utilise la couleur du flux en amont ; une hystérésis inactive prend la couleur d'un seuil.
     */
    public static Color getFlowColor(ClassicalDischargeFlow pFlux)
    {
        IDischargeLaw loi;
        // For a derivation, the flow's source must be a FlowNode whose own source is a
        // ClassicalDischargeFlow; any other shape makes the casts throw ClassCastException.
        if(pFlux.getDischargeLaw() instanceof LoiDerivation)
        {
            // Example: a derivation branching off a flow governed by LoiSeuil is drawn in the
            // LoiSeuil colour (204, 0, 0).
            loi = ((ClassicalDischargeFlow) ((FlowNode) pFlux.getSource()).getSource()).getDischargeLaw();
        }
        else
        {
            loi = pFlux.getDischargeLaw();
        }
        Class<? extends IDischargeLaw> classe;
        if(loi instanceof LoiHysteresis)
        {
            // An inactive hysteresis borrows the LoiSeuil colour, so the diagram shows whether the
            // hysteresis is active.
            if(((LoiHysteresis) loi).isDActive())
            {
                classe = LoiHysteresis.class;
            }
            else
            {
                classe = LoiSeuil.class;
            }
        }
        else
        {
            // Other laws are looked up by their exact runtime class. A subclass of a mapped law,
            // or an upstream law that is itself a LoiDerivation, therefore gets null.
            classe = loi.getClass();
        }
        return COULEURS_FLUX.get(classe);
    }
}
