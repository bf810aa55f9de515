/*
 * Edits a Repere: where each axis is placed and, through nested boxes, the axes, graduations and
 * grids of both directions. The constructor builds one BoxAxe, BoxGraduation and BoxQuadrillage
 * per direction from the Repere's own sub-objects. It places them on three tabs, each holding a
 * horizontal and a vertical titled group, and then loads the axis positions with setRepere. doOk
 * here writes only the two axis positions, in a single call to the Repere. maj forwards to the two
 * axis boxes.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.Utils;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

// ================================================================================================
//
// CLASSE
//
// ================================================================================================
class BoxRepere extends BoxAssistant {

    // ============================================================================================
    //
    // VARIABLES
    //
    // ============================================================================================
    private final JRadioButton fRbGauche = Utils.createRadioButton(Messages.getString("BoxRepere.0")); //$NON-NLS-1$

    private final JRadioButton fRbDroite = Utils.createRadioButton(Messages.getString("BoxRepere.1")); //$NON-NLS-1$

    private final JRadioButton fRbOrigineH = Utils.createRadioButton(Messages.getString("BoxRepere.2")); //$NON-NLS-1$

    private final JRadioButton fRbHaut = Utils.createRadioButton(Messages.getString("BoxRepere.3")); //$NON-NLS-1$

    private final JRadioButton fRbBas = Utils.createRadioButton(Messages.getString("BoxRepere.4")); //$NON-NLS-1$

    private final JRadioButton fRbOrigineV = Utils.createRadioButton(Messages.getString("BoxRepere.5")); //$NON-NLS-1$

    /**
     * Of the six nested boxes, only the two axis boxes are fields. The graduation and grid boxes
     * are kept only by the layout.
     */
    private final BoxAxe propAxeH;

    private final BoxAxe propAxeV;
    // ------------------------------------------------------------------------------------ VARIABLES

    private Repere fRepere;

    // ============================================================================================
    //
    // CONSTRUCTEUR
    //
    // ============================================================================================
    public BoxRepere(JAssistant pAssistant, Repere pRepere) {
        // The vertical layout ends up holding just the tabbed pane added below.
        super(pAssistant, BoxLayout.Y_AXIS);

        propAxeH = new BoxAxe(pAssistant, pRepere.getAxeH());
        // The horizontal axis offers Bas, Origine and Haut behind a 70-wide label, above its
        // BoxAxe.
        Box bAxeH = Utils.createVerticalBox(0, Utils.createHorizontalBox(10, Utils
                .createRadioButtonGroupWithLib(Messages.getString("BoxRepere.6"), 70, fRbBas, //$NON-NLS-1$
                        fRbOrigineH, fRbHaut)), propAxeH);
        // The variable b is reused, but each createTitledBorder call makes a new border, so each
        // group gets its own title. The title font is set separately because this overload takes
        // no font.
        TitledBorder b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("BoxRepere.7")); //$NON-NLS-1$
        b.setTitleFont(Utilitaire.FONT_DEFAUT);
        bAxeH.setBorder(b);

        // propAxeV is kept as a field, like propAxeH, so maj can refresh both axis boxes later.
        // Each sub-box also builds its own controls from pRepere before setRepere runs.
        propAxeV = new BoxAxe(pAssistant, pRepere.getAxeV());
        Box bAxeV = Utils.createVerticalBox(0, Utils.createHorizontalBox(10, Utils
                .createRadioButtonGroupWithLib(Messages.getString("BoxRepere.8"), 70, fRbGauche, //$NON-NLS-1$
                        fRbOrigineV, fRbDroite)), propAxeV);
        b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages
                .getString("BoxRepere.9")); //$NON-NLS-1$
        b.setTitleFont(Utilitaire.FONT_DEFAUT);
        bAxeV.setBorder(b);

        // Once laid out, propGradH, propGradV, propQuadH and propQuadV are not referenced again
        // anywhere in this class.
        BoxGraduation propGradH = new BoxGraduation(pAssistant, pRepere.getAxeH().getGraduation());
        Box bGradH = Utils.createVerticalBox(0, propGradH);
        b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("BoxRepere.10")); //$NON-NLS-1$
        b.setTitleFont(Utilitaire.FONT_DEFAUT);
        bGradH.setBorder(b);

        BoxGraduation propGradV = new BoxGraduation(pAssistant, pRepere.getAxeV().getGraduation());
        Box bGradV = Utils.createVerticalBox(0, propGradV);
        b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("BoxRepere.11")); //$NON-NLS-1$
        b.setTitleFont(Utilitaire.FONT_DEFAUT);
        bGradV.setBorder(b);

        BoxQuadrillage propQuadH = new BoxQuadrillage(pAssistant, pRepere.getQuadrillageH());
        Box bQuadH = Utils.createVerticalBox(0, propQuadH);
        b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("BoxRepere.12")); //$NON-NLS-1$
        b.setTitleFont(Utilitaire.FONT_DEFAUT);
        bQuadH.setBorder(b);

        BoxQuadrillage propQuadV = new BoxQuadrillage(pAssistant, pRepere.getQuadrillageV());
        Box bQuadV = Utils.createVerticalBox(0, propQuadV);
        b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("BoxRepere.13")); //$NON-NLS-1$
        b.setTitleFont(Utilitaire.FONT_DEFAUT);
        bQuadV.setBorder(b);

        // There are three tabs: axes, graduations and grids. Each places its horizontal and
        // vertical groups side by side with a gap of 20.
        JTabbedPane tb = new JTabbedPane();
        tb.setFont(Utilitaire.FONT_DEFAUT);
        tb.add(Messages.getString("BoxRepere.14"), Utils.createHorizontalBox(20, bAxeH, bAxeV)); //$NON-NLS-1$
        tb.add(Messages.getString("BoxRepere.15"), Utils.createHorizontalBox(20, bGradH, bGradV)); //$NON-NLS-1$
        tb.add(Messages.getString("BoxRepere.16"), Utils.createHorizontalBox(20, bQuadH, bQuadV)); //$NON-NLS-1$

        add(tb);

        // This runs last, once the nested boxes have been built from the same pRepere.
        setRepere(pRepere);
    }

    // ------------------------------------------------------------------------------ CONSTRUCTEUR

    private void setRepere(Repere pRepere) {
        fRepere = pRepere;
        // equals is called on the returned position, so getPosAxeH and getPosAxeV must not return
        // null. Each button is selected exactly when the stored position matches it.
        fRbBas.setSelected(fRepere.getPosAxeH().equals(PositionAxeH.BAS));
        fRbHaut.setSelected(fRepere.getPosAxeH().equals(PositionAxeH.HAUT));
        fRbOrigineH.setSelected(fRepere.getPosAxeH().equals(PositionAxeH.ORIGINE));
        fRbGauche.setSelected(fRepere.getPosAxeV().equals(PositionAxeV.GAUCHE));
        fRbDroite.setSelected(fRepere.getPosAxeV().equals(PositionAxeV.DROITE));
        fRbOrigineV.setSelected(fRepere.getPosAxeV().equals(PositionAxeV.ORIGINE));
    }

    // ============================================================================================
    //
    // METHODES
    //
    // ============================================================================================
    // --------------------------------------------------------------------- implementation JAssistant

    @Override
    public void majbtOk() {}

    @Override
    public void doOk() {
        // Haut is tested first, then Bas. Any other state, including no button selected, yields
        // ORIGINE; for example, with Bas selected the result is BAS.
        PositionAxeH pH = fRbHaut.isSelected() ? PositionAxeH.HAUT : fRbBas.isSelected()
                ? PositionAxeH.BAS : PositionAxeH.ORIGINE;
        PositionAxeV pV = fRbGauche.isSelected() ? PositionAxeV.GAUCHE : fRbDroite.isSelected()
                ? PositionAxeV.DROITE : PositionAxeV.ORIGINE;
        fRepere.setPositionAxes(pH, pV);
    }

    // ----------------------------------------------------------------------------------------------
    public void maj() {
        // Both axis boxes are refreshed here.
        propAxeH.maj();
        // The graduation and grid boxes live only in constructor locals, so maj cannot reach them
        // and only the two axis boxes are refreshed.
        propAxeV.maj();
    }
}
// ================================================================================================
//
// FIN DE CLASSE
//
// ================================================================================================
