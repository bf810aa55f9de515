/*
 * Edits a LegendeWidget's visibility, font and text colour, frame and frame colour, background
 * opacity and background colour. The constructor builds the layout, and setLegende copies the
 * widget's current values into the controls. doOk later writes every control back to that same
 * widget, so the object given at construction is both the source and the target of the edit.
 * Background transparency is shown inverted, as an opacity percentage on a 0 to 100 slider.
 * majbtOk does nothing, so this box never reports an error to the assistant.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JButtonColorWithLib;
import fr.velvatec.util.ihm.JFontSel;
import fr.velvatec.util.ihm.Utils;

import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

// ================================================================================================
//
// CLASSE
//
// ================================================================================================
class BoxLegende extends BoxAssistant {

    // ============================================================================================
    //
    // VARIABLES
    //
    // ============================================================================================
    protected JCheckBox fCbVisible = Utils.createCheckBox(Messages.getString("BoxLegende.6")); //$NON-NLS-1$
    protected JCheckBox fCbCadre = Utils.createCheckBox(Messages.getString("BoxLegende.7")); //$NON-NLS-1$
    protected JButtonColorWithLib fBtCouleurCadre = new JButtonColorWithLib();
    protected JFontSel fFontSel = new JFontSel();
    /**
     * The slider shows opacity in percent, the inverse of the widget's transparence. It starts at
     * 100 but is overwritten by setLegende during construction.
     */
    protected JSlider fSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 100);
    protected JButtonColorWithLib fBtCouleurFond = new JButtonColorWithLib();
    // ------------------------------------------------------------------------------------ VARIABLES

    private LegendeWidget fLegende;

    // ============================================================================================
    //
    // CONSTRUCTEUR
    //
    // ============================================================================================
    public BoxLegende(JAssistant pAssistant, LegendeWidget pLegende) {
        super(pAssistant, BoxLayout.Y_AXIS);
        // The fields are already initialised here, so setLegende can fill them before they are
        // laid out. pLegende must not be null, because its getters are called at once.
        setLegende(pLegende);
        // Fond
        Box bFond = Utils
                .createVerticalBox(
                        5,
                        Utils.createHorizontalBox(
                                5,
                                Utils.createLabel(
                                        Messages.getString("BoxLegende.8"), 80), fSlider), //$NON-NLS-1$
                        Utils.createHorizontalBox(5, fBtCouleurFond));
        // The background group gets an etched border with its title at the top left, drawn in the
        // default font.
        bFond.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                Messages.getString("BoxLegende.9"), TitledBorder.LEFT, //$NON-NLS-1$
                TitledBorder.TOP, Utilitaire.FONT_DEFAUT));

        // The frame colour button sits in a box with a 40 gap, while its siblings use 5, which
        // sets it apart under the frame checkbox.
        add(Utils.createVerticalBox(
                    5,
                    Utils.createHorizontalBox(5, fFontSel),
                    Utils.createHorizontalBox(5, fCbCadre),
                    Utils.createHorizontalBox(40, fBtCouleurCadre),
                    Utils.createHorizontalBox(5, bFond),
                    Utils.createHorizontalBox(5, fCbVisible)));

        // Reglage du slider
        fSlider.setOpaque(false);
        // Giving the slider the same preferred, maximum and minimum size (150x40) stops the box
        // layout from stretching or shrinking it.
        fSlider.setPreferredSize(new Dimension(150, 40));
        fSlider.setMaximumSize(fSlider.getPreferredSize());
        fSlider.setMinimumSize(fSlider.getPreferredSize());
        // Major ticks every 100 give big marks only at 0 and 100, with minor ticks every 10. The
        // 0, 50 and 100 labels come from the table built below.
        fSlider.setMajorTickSpacing(100);
        fSlider.setMinorTickSpacing(10);
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(Integer.valueOf(0), Utils.createLabel("0")); //$NON-NLS-1$
        labelTable.put(Integer.valueOf(50), Utils.createLabel("50")); //$NON-NLS-1$
        labelTable.put(Integer.valueOf(100), Utils.createLabel("100")); //$NON-NLS-1$
        fSlider.setLabelTable(labelTable);
        fSlider.setPaintTicks(true);
        fSlider.setPaintLabels(true);

        fCbCadre.addItemListener(pItemEvent -> fBtCouleurCadre.setEnabled(fCbCadre.isSelected()));
    }

    // ------------------------------------------------------------------------------ CONSTRUCTEUR

    private void setLegende(LegendeWidget pLegende) {
        fLegende = pLegende;
        fCbVisible.setSelected(fLegende.isVisible());
        fCbCadre.setSelected(fLegende.isCadre());
        fFontSel.setPolice(fLegende.getFont());
        fFontSel.setCouleur(fLegende.getCouleurTexte());
        fBtCouleurCadre.setCouleur(fLegende.getCouleurCadre());
        fBtCouleurCadre.setEnabled(fCbCadre.isSelected());
        // Transparence is converted to opacity percent and the cast truncates. For example, 0.25
        // gives 100 * 0.75 = 75, but 0.333 gives 66.7, which becomes 66.
        fSlider.setValue((int)(100 * (1 - fLegende.getTransparence())));
        fBtCouleurFond.setCouleur(fLegende.getCouleurFond());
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
        // Every control is written back unconditionally, including the frame colour when the frame
        // is unticked.
        fLegende.setVisible(fCbVisible.isSelected());
        fLegende.setFont(fFontSel.getPolice());
        fLegende.setCouleurTexte(fFontSel.getCouleur());
        fLegende.setCadre(fCbCadre.isSelected());
        fLegende.setCouleurCadre(fBtCouleurCadre.getCouleur());
        // The float divisor keeps this from being integer division, where 75 / 100 would give 0
        // and so a transparence of 1. With the float, 75 gives 1 - 0.75 = 0.25, and 66 gives 0.34.
        fLegende.setTransparence(1 - (fSlider.getValue() / (float)(100)));
        fLegende.setCouleurFond(fBtCouleurFond.getCouleur());
    }
    // ----------------------------------------------------------------------------------------------
}
// ================================================================================================
//
// FIN DE CLASSE
//
// ================================================================================================
