/*
 * Edits a Quadrillage's colour, visibility and line spread: linked to the graduation, a fixed
 * interval, a number of lines, or an explicit list of positions. Four radio buttons in one
 * ButtonGroup choose the mode, and only the text field beside the selected button is enabled. The
 * constructor lays out the controls, loads the current grid through setQuadrillage, then hooks up
 * the listener that enables the fields. majbtOk checks only the text of the selected mode and
 * reports problems through the assistant. doOk then applies that mode to the same Quadrillage
 * object.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JButtonColorWithLib;
import fr.velvatec.util.ihm.JTextFieldSel;
import fr.velvatec.util.ihm.Utils;

import java.awt.Color;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

// ================================================================================================
//
// CLASSE
//
// ================================================================================================
class BoxQuadrillage extends BoxAssistant {

    // ============================================================================================
    //
    // VARIABLES
    //
    // ============================================================================================
    private final JButtonColorWithLib fBtCouleur = new JButtonColorWithLib(70);
    /**
     * The text fields start empty and are filled by setQuadrillage. Each one is read only when its
     * own radio button is selected.
     */
    protected JTextFieldSel fSleIntervalle = Utils.createTextFieldSel("", 150); //$NON-NLS-1$
    protected JTextFieldSel fSleNombre = Utils.createTextFieldSel("", 150); //$NON-NLS-1$
    protected JTextFieldSel fSlePositions = Utils.createTextFieldSel("", 150); //$NON-NLS-1$
    protected JRadioButton fRbLie = Utils.createRadioButton(Messages.getString("BoxQuadrillage.14"), 180); //$NON-NLS-1$
    protected JRadioButton fRbIntervalle = Utils.createRadioButton(Messages.getString("BoxQuadrillage.3"), 90); //$NON-NLS-1$
    protected JRadioButton fRbNombre = Utils.createRadioButton(Messages.getString("BoxQuadrillage.4"), 90); //$NON-NLS-1$
    protected JRadioButton fRbPositions = Utils.createRadioButton(Messages.getString("BoxQuadrillage.12"), 90); //$NON-NLS-1$
    protected JCheckBox fCbVisible = Utils.createCheckBox(Messages.getString("BoxQuadrillage.2")); //$NON-NLS-1$
    // ------------------------------------------------------------------------------------ VARIABLES

    private Quadrillage fQuadrillage;
    
    // ============================================================================================
    //
    // CONSTRUCTEUR
    //
    // ============================================================================================
    public BoxQuadrillage(JAssistant pAssistant, Quadrillage pQuadrillage) {
        // The box is laid out horizontally, with a 10-pixel strut on both sides of the single
        // vertical column of controls.
        super(pAssistant, BoxLayout.X_AXIS);

        add(Box.createHorizontalStrut(10));

        Box bLie = Utils.createHorizontalBox(0, fRbLie);
        Box bIntervalle = Utils.createHorizontalBox(0, fRbIntervalle, fSleIntervalle);
        Box bNombre = Utils.createHorizontalBox(0, fRbNombre, fSleNombre);
        Box bPositions = Utils.createHorizontalBox(0, fRbPositions, fSlePositions);
        // Selecting one button of the group through setSelected deselects the others, so at most
        // one mode is selected at a time.
        ButtonGroup bg = new ButtonGroup();
        bg.add(fRbLie);
        bg.add(fRbIntervalle);
        bg.add(fRbNombre);
        bg.add(fRbPositions);
        Box bSelIntNb = Utils.createVerticalBox(5, bLie, bIntervalle, bNombre, bPositions);
        // A 70-wide label column sits to the left of the four mode choices.
        Box bLibIntNBox = Utils.createVerticalBox(5,
                Utils.createLabel(Messages.getString("BoxQuadrillage.5"), 70)); //$NON-NLS-1$
        add(Utils
                .createVerticalBox(5, fBtCouleur, Utils.createHorizontalBox(0, bLibIntNBox, bSelIntNb),
                        Utils.createHorizontalBox(0, fCbVisible)));

        add(Box.createHorizontalStrut(10));
        setQuadrillage(pQuadrillage);

        // One listener is shared by all four buttons and ignores its event argument. It enables
        // each field exactly when its button is selected.
        ItemListener il = pItemEvent -> {
            fSleIntervalle.setEnabled(fRbIntervalle.isSelected());
            fSleNombre.setEnabled(fRbNombre.isSelected());
            fSlePositions.setEnabled(fRbPositions.isSelected());
        };
        fRbLie.addItemListener(il);
        fRbIntervalle.addItemListener(il);
        fRbNombre.addItemListener(il);
        fRbPositions.addItemListener(il);
        // Calling the listener with null is fine because the lambda never reads the event. It sets
        // the initial enabled state from the buttons loaded above.
        il.itemStateChanged(null);
    }

    // ------------------------------------------------------------------------------ CONSTRUCTEUR

    private void setQuadrillage(Quadrillage pQuadrillage) {
        fQuadrillage = pQuadrillage;
        fBtCouleur.setCouleur(fQuadrillage.getCouleur());
        fCbVisible.setSelected(fQuadrillage.isVisible());
        // If the repartition matches none of the four constants, no button is selected. In that
        // case doOk changes only the colour and visibility.
        fRbLie.setSelected(fQuadrillage.getRepartition() == Repartition.LIE);
        fRbIntervalle.setSelected(fQuadrillage.getRepartition() == Repartition.INTERVALLE);
        fRbNombre.setSelected(fQuadrillage.getRepartition() == Repartition.NOMBRE);
        fRbPositions.setSelected(fQuadrillage.getRepartition() == Repartition.POSITIONS);
        // String concatenation shows Java's default text for the number, so an interval of 2.5
        // appears as "2.5".
        fSleIntervalle.setText("" + fQuadrillage.getIntervalle()); //$NON-NLS-1$
        fSleNombre.setText("" + fQuadrillage.getNombre()); //$NON-NLS-1$
        if (fQuadrillage.getPositions() != null) {
            // Each position is followed by a semicolon, so {0.0, 2.5} becomes "0.0;2.5;". A null
            // array leaves the field empty.
            StringBuilder sb = new StringBuilder(100);
            for (double d : fQuadrillage.getPositions()) {
                sb.append(d).append(";"); //$NON-NLS-1$
            }
            fSlePositions.setText(sb.toString());
        }
        // setQuadrillage is private and called only from the constructor, so each of these seven
        // controls is registered once, after its value is loaded.
        addValidationFor(fSleIntervalle);
        addValidationFor(fSleNombre);
        addValidationFor(fSlePositions);
        addValidationFor(fRbLie);
        addValidationFor(fRbNombre);
        addValidationFor(fRbIntervalle);
        addValidationFor(fRbPositions);
    }

    // ============================================================================================
    //
    // METHODES
    //
    // ============================================================================================
    // --------------------------------------------------------------------- implementation JAssistant

    @Override
    public void majbtOk() {
        // Resetting to black before the check clears a red mark left by an earlier pass once the
        // value is fixed or another mode is chosen.
        fRbNombre.setForeground(Color.BLACK);
        if (fRbNombre.isSelected()) {
            try {
                int nb = Utilitaire.parseInt(fSleNombre.getText());
                // The count must lie between 1 and 999 inclusive. "0" and "1000" get message 8,
                // while text that fails to parse, such as "abc", lands in the catch block and gets
                // message 9.
                if ((nb < 1) || (nb > 999)) {
                    fAssistant.error(Messages.getString("BoxQuadrillage.8")); //$NON-NLS-1$
                    fRbNombre.setForeground(Color.RED);
                }
            } catch (Exception ex) {
                fAssistant.error(Messages.getString("BoxQuadrillage.9")); //$NON-NLS-1$
                fRbNombre.setForeground(Color.RED);
            }
        }
        fRbIntervalle.setForeground(Color.BLACK);
        if (fRbIntervalle.isSelected()) {
            try {
                double intervalle = Utilitaire.parseDouble(fSleIntervalle.getText());
                // Only negative intervals are flagged, so 0.0 passes this check.
                if (intervalle < 0.0) {
                    fAssistant.error(Messages.getString("BoxQuadrillage.10")); //$NON-NLS-1$
                    fRbIntervalle.setForeground(Color.RED);
                }
            } catch (Exception ex) {
                fAssistant.error(Messages.getString("BoxQuadrillage.11")); //$NON-NLS-1$
                fRbIntervalle.setForeground(Color.RED);
            }
        }
        fRbPositions.setForeground(Color.BLACK);
        if (fRbPositions.isSelected()) {
            try {
                // The parsed array is discarded; all that matters here is whether parsing throws.
                Utilitaire.stringToDoubleArray(fSlePositions.getText(), ";"); //$NON-NLS-1$
            } catch (Exception ex) {
                fAssistant.error(Messages.getString("BoxQuadrillage.13")); //$NON-NLS-1$
                fRbPositions.setForeground(Color.RED);
            }
        }
    }

    @Override
    public void doOk() {
        fQuadrillage.setCouleur(fBtCouleur.getCouleur());
        fQuadrillage.setVisible(fCbVisible.isSelected());
        // The else-if chain applies only the selected mode, using the same parsers majbtOk
        // checked. The LIE mode reads no text at all.
        if (fRbLie.isSelected()) {
            fQuadrillage.linkToGraduation();
        } else if (fRbIntervalle.isSelected()) {
            fQuadrillage.setIntervalle(Utilitaire.parseDouble(fSleIntervalle.getText()));
        } else if (fRbNombre.isSelected()) {
            fQuadrillage.setNombre(Utilitaire.parseInt(fSleNombre.getText()));
        } else if (fRbPositions.isSelected()) {
            fQuadrillage.setPositions(Utilitaire.stringToDoubleArray(fSlePositions.getText(),
                    ";")); //$NON-NLS-1$
        }
    }

    // ----------------------------------------------------------------------------------------------

}
// ================================================================================================
//
// FIN DE CLASSE
//
// ================================================================================================
