/*
 * Builds an assistant panel that edits one Graduation: how ticks are distributed (by interval, by
 * count or by explicit positions), where they sit, their font and colours, size, margins,
 * orientation, the integer and round-value options, and visibility. The constructor builds the
 * layout, with an orientation row only for a GraduationH. It then calls setGraduation to load the
 * current values, wires the three mode radios so that only the chosen mode's field is enabled, and
 * locks the distribution controls when the axis has a master. majbtOk checks the margins, the
 * active mode's value and the size, marking bad input red. doOk writes everything back to the
 * graduation. The orientation slider and majbtOk also push some values into the graduation
 * immediately rather than waiting for doOk.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JButtonColorWithLib;
import fr.velvatec.util.ihm.JFontSel;
import fr.velvatec.util.ihm.JTextFieldSel;
import fr.velvatec.util.ihm.JTextFieldWithLabel;
import fr.velvatec.util.ihm.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;

/**
 * <b>Boîte de sélection des données propres à une graduation.</b>
 * <p>
 * L'utilisateur saisit ou sélectionne l'intervalle, le nombre ou les positions des graduations, leur taille, leur police, leurs marges et leur orientation.
 *
 **/
class BoxGraduation extends BoxAssistant {
    /**
     * The label width here is 90, narrower than BoxGeneral's 120; input widths reuse
     * BoxGeneral.TAILLE_SAISIE.
     */
    public static final int TAILLE_LIBELLE = 90;

    /**
     * setGraduation loads the graduation's colour into this button, and doOk writes it back.
     */
    private final JButtonColorWithLib fBtCouleur = new JButtonColorWithLib(TAILLE_LIBELLE);
    /** Valeur saisie de l'intervalle */
    protected JTextFieldSel fSleIntervalle   = Utils.createTextFieldSel("", BoxGeneral.TAILLE_SAISIE); //$NON-NLS-1$
    /** Nombre de graduations saisi */
    protected JTextFieldSel  fSleNombre       = Utils.createTextFieldSel("", BoxGeneral.TAILLE_SAISIE); //$NON-NLS-1$
    /** Positions saisies, séparées par des points-virgules */
    protected JTextFieldSel  fSlePositions    = Utils.createTextFieldSel("", BoxGeneral.TAILLE_SAISIE); //$NON-NLS-1$

    /** Bouton radio : champ de saisie actif fSleIntervalle, fSleNombre ou fSlePositions */
    protected JRadioButton fRbIntervalle  = Utils.createRadioButton(Messages.getString("BoxQuadrillage.3"), TAILLE_LIBELLE); //$NON-NLS-1$
    /**
     * The three mode radios share one ButtonGroup, and the selected one decides which single field
     * doOk reads: interval, count or positions.
     */
    protected JRadioButton fRbNombre      = Utils.createRadioButton(Messages.getString("BoxQuadrillage.4"), TAILLE_LIBELLE); //$NON-NLS-1$
    protected JRadioButton fRbPositions   = Utils.createRadioButton(Messages.getString("BoxQuadrillage.12"), TAILLE_LIBELLE); //$NON-NLS-1$
    
    /**
     * These two radios form a second group. doOk maps fRbOut to OUT_DRAW_CANVAS and treats any
     * other state as NEAR_AXIS.
     */
    protected JRadioButton fRbOut         = Utils.createRadioButton(Messages.getString("BoxQuadrillage.104"), BoxGeneral.TAILLE_SAISIE);
    protected JRadioButton fRbNear        = Utils.createRadioButton(Messages.getString("BoxQuadrillage.112"), BoxGeneral.TAILLE_SAISIE);
    
    /** Option d'affichage des graduations */
    protected JCheckBox      fCbVisible        = Utils.createCheckBox(Messages.getString("BoxQuadrillage.2")); //$NON-NLS-1$
    /** Champ de saisie de la taille des graduations */
    protected JTextFieldWithLabel fSleTaille  = new JTextFieldWithLabel(Messages.getString("BoxGraduation.4"), TAILLE_LIBELLE, "", BoxGeneral.TAILLE_SAISIE,null); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * The orientation is held in whole degrees from -90 to 90 and converted to radians whenever it
     * is written to the graduation.
     */
    protected JSlider        fSliderOrientation = new JSlider(JSlider.HORIZONTAL, -90, 90, 0);
    /**
     * The font selector carries both the label font and the text colour, which are loaded and
     * saved separately.
     */
    protected JFontSel       fFontSel         = new JFontSel(TAILLE_LIBELLE);
    
    /** Boîte d'organisation de la saisie */
    protected Box             fBoxRepartition;
    
    /**
     * The margin fields start empty and are filled by setGraduation as truncated integers.
     */
    protected JTextFieldWithLabel fSleGauche   = new JTextFieldWithLabel(Messages.getString("BoxGeneral.0"), TAILLE_LIBELLE, "", BoxGeneral.TAILLE_SAISIE,null); //$NON-NLS-1$ //$NON-NLS-2$
    /** Champ de saisie de la marge droite */
    protected JTextFieldWithLabel fSleDroite   = new JTextFieldWithLabel(Messages.getString("BoxGeneral.2"), TAILLE_LIBELLE, "", BoxGeneral.TAILLE_SAISIE,null); //$NON-NLS-1$ //$NON-NLS-2$
    /** Champ de saisie de la marge haute */
    protected JTextFieldWithLabel fSleHaut     = new JTextFieldWithLabel(Messages.getString("BoxGeneral.4"), TAILLE_LIBELLE, "", BoxGeneral.TAILLE_SAISIE,null);  //$NON-NLS-1$ //$NON-NLS-2$
    /** Champ de saisie de la marge basse */
    protected JTextFieldWithLabel fSleBas      = new JTextFieldWithLabel(Messages.getString("BoxGeneral.6"), TAILLE_LIBELLE, "", BoxGeneral.TAILLE_SAISIE,null); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Unlike the visibility option, majbtOk copies these two options into the graduation during
     * validation as well as in doOk.
     */
    protected JCheckBox fCbValeursEntieres = Utils.createCheckBox(Messages.getString("BoxGraduation.11"));
    protected JCheckBox fCbValeursRondes = Utils.createCheckBox(Messages.getString("BoxGraduation.12"));

    /** Graduation à laquelle s'applique la présente boîte */
    private Graduation fGraduation;


    /**
     * Création d'une boîte de sélection des données propres à une graduation.
     * @param pAssistant Assistant propriétaire.
     * @param pGraduation Graduation à laquelle s'applique la présente boîte.
     */
    public BoxGraduation(final JAssistant pAssistant, final Graduation pGraduation) {
        // The panel lays out horizontally, with a 10-wide strut on each side of the single content
        // column.
        super(pAssistant, BoxLayout.X_AXIS);
        add(Box.createHorizontalStrut(10));

        // sélection des graduations
        Box bIntervalle = Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fRbIntervalle, fSleIntervalle});
        Box bNombre     = Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fRbNombre, fSleNombre});
        Box bPositions  = Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fRbPositions, fSlePositions});
        // regroupement dans un bouton group
        ButtonGroup bg = new ButtonGroup();
        // Grouping makes the three mode choices mutually exclusive.
        bg.add(fRbIntervalle);
        bg.add(fRbNombre);
        bg.add(fRbPositions);

        Box boxPosition = Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{
            Utils.createLabel("Position : "),
            fRbOut,
            fRbNear
        });
        // The variable is reused for a second group; the first group stays bound to its buttons.
        bg = new ButtonGroup();
        bg.add(fRbOut);
        bg.add(fRbNear);

        // The three mode rows are stacked in one column with spacing 5.
        Box bSelIntNb = Utils.createVerticalBox(5, new Component[]{bIntervalle, bNombre, bPositions});
        // libellé complémentaire
        Box bLibIntNBox = Utils.createVerticalBox(5, new Component[]{
            Utils.createLabel(Messages.getString("BoxGraduation.9"), TAILLE_LIBELLE)}); //$NON-NLS-1$

        // The label column is placed beside the column of mode rows.
        fBoxRepartition = Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{bLibIntNBox, bSelIntNb});

        Box boxMarges = null;
        // Only a GraduationH gets the orientation slider row. For other graduations the slider is
        // never shown, yet doOk still writes its value, which setGraduation loaded.
        if (pGraduation instanceof GraduationH) {
            boxMarges = Utils.createVerticalBox(5,
                    new Component[]{
                        boxPosition,
                        fFontSel,
                        fBtCouleur,
                        fSleTaille,
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleGauche}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleDroite}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleHaut}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleBas}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbValeursEntieres}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbValeursRondes}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{
                            Utils.createLabel(Messages.getString("BoxGraduation.10"), TAILLE_LIBELLE), 
                            fSliderOrientation}),
                        fBoxRepartition,
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbValeursEntieres}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbValeursRondes}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbVisible})
                    });
        }
        else {
            // The layout matches the GraduationH branch, minus the orientation row and the
            // repeated option rows.
            boxMarges = Utils.createVerticalBox(5,
                    new Component[]{
                        boxPosition,
                        fFontSel,
                        fBtCouleur,
                        fSleTaille,
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleGauche}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleDroite}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleHaut}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fSleBas}),
                        fBoxRepartition,
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbValeursEntieres}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbValeursRondes}),
                        Utils.createHorizontalBox(BoxLayout.X_AXIS, new Component[]{fCbVisible})
                    });

        }
        add(boxMarges);
        add(Box.createHorizontalStrut(10));
        // Values are loaded before any listener is attached, so the setSelected and setValue calls
        // inside setGraduation neither toggle field enabling nor change the orientation or redraw.
        setGraduation(pGraduation);

        // gestion de l'activation des options
        ItemListener il = pE -> {
            // Each field is enabled only while its radio is selected. The event argument is
            // ignored, which is why the constructor can call this with null.
            fSleIntervalle.setEnabled(fRbIntervalle.isSelected());
            fSleNombre.setEnabled(fRbNombre.isSelected());
            fSlePositions.setEnabled(fRbPositions.isSelected());
        };
        fRbIntervalle.addItemListener(il);
        fRbNombre.addItemListener(il);
        fRbPositions.addItemListener(il);
        // A manual call with null syncs the enabled state once, because the selections made by
        // setGraduation happened before the listener existed.
        il.itemStateChanged(null);
        // This must follow the manual call above, otherwise that call would re-enable the selected
        // field. With a master axis, the distribution, size and orientation controls become
        // read-only, while the colours, font, margins and options stay editable.
        if (pGraduation.getAxe().getMaster()!=null) {
            fSleIntervalle.setEnabled(false);
            fSleNombre.setEnabled(false);
            fSlePositions.setEnabled(false);
            fSleTaille.getTextField().setEnabled(false);
            fSliderOrientation.setEnabled(false);
            fRbNombre.setEnabled(false);
            fRbIntervalle.setEnabled(false);
            fRbPositions.setEnabled(false);
        }

        // A non-opaque slider lets the panel background show through.
        fSliderOrientation.setOpaque(false);

        // Setting the preferred, maximum and minimum sizes to the same value fixes the slider at
        // TAILLE_SAISIE by 40 in the layout.
        fSliderOrientation.setPreferredSize(new Dimension(BoxGeneral.TAILLE_SAISIE, 40));
        fSliderOrientation.setMaximumSize(fSliderOrientation.getPreferredSize());
        fSliderOrientation.setMinimumSize(fSliderOrientation.getPreferredSize());

        // Over the range -90 to 90, a major spacing of 90 gives major ticks at -90, 0 and 90, and
        // a minor spacing of 10 adds a tick every ten degrees.
        fSliderOrientation.setMajorTickSpacing(90);
        fSliderOrientation.setMinorTickSpacing(10);
        // Custom labels show only -90, 0 and 90.
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(-90, Utils.createLabel("-90"));
        labelTable.put(0, Utils.createLabel("0"));
        labelTable.put(90, Utils.createLabel("90"));
        fSliderOrientation.setLabelTable(labelTable);
        fSliderOrientation.setPaintTicks(true);
        fSliderOrientation.setPaintLabels(true);
        // Each change converts degrees to radians (45 becomes about 0.785) and recomputes the
        // drawing through majDpix, so the preview updates live rather than waiting for doOk.
        fSliderOrientation.addChangeListener((ChangeEvent pChangeEvent) -> {
            fGraduation.setOrientation(fSliderOrientation.getValue() * Math.PI / 180);
            fGraduation.getAxe().getDessin().majDpix();
        });

    }


    /** 
     * @return la graduation en cours d'édition.
     */
    public Graduation getGraduation() {
        return fGraduation;
    }
    
    /**
     * @param pGraduation La graduation à éditer.
     */
    public void setGraduation(final Graduation pGraduation) {
        // The field is assigned first, because every widget update below reads from fGraduation.
        this.fGraduation = pGraduation; 

        fBtCouleur.setCouleur(fGraduation.getCouleur()); 
        fCbVisible.setSelected(fGraduation.isVisible()); 
        fFontSel.setPolice(fGraduation.getPolice());
        fFontSel.setCouleur(fGraduation.getCouleurTexte());
        // At most one mode radio ends up selected, according to the graduation's Repartition.
        fRbIntervalle.setSelected(fGraduation.getRepartition() == Repartition.INTERVALLE); 
        fRbNombre.setSelected(fGraduation.getRepartition() == Repartition.NOMBRE); 
        fRbPositions.setSelected(fGraduation.getRepartition() == Repartition.POSITIONS); 
        fRbOut.setSelected(fGraduation.getPositionGraduation() == PositionGraduation.OUT_DRAW_CANVAS);
        fRbNear.setSelected(fGraduation.getPositionGraduation() == PositionGraduation.NEAR_AXIS);
        // The positions are joined with a trailing separator: {0.0, 2.5} becomes "0.0;2.5;". The
        // field keeps its old text when there are no positions.
        if (fGraduation.getPositions() != null) {
            StringBuilder sb = new StringBuilder(100);
            for (double d : fGraduation.getPositions()) {
                sb.append(d).append(";");
            }
            fSlePositions.setText(sb.toString());
        }
        // Only the active mode's field is filled; the other mode fields keep whatever text they
        // had, which is empty on first use.
        if (fRbIntervalle.isSelected()) {
            fSleIntervalle.setText(""+fGraduation.getIntervalle()); 
        }
        if (fRbNombre.isSelected()) {
            fSleNombre.setText(""+fGraduation.getNombre()); 
        }
        fSleTaille.setText(""+fGraduation.getTaille());  
        // Radians are converted back to degrees and truncated toward zero: 0.5 rad is about 28.65
        // degrees and is shown as 28.
        fSliderOrientation.setValue((int)(fGraduation.getOrientation() / Math.PI * 180));
        fSleGauche.setText(""+(int)fGraduation.getMarges().getGauche());  
        fSleDroite.setText(""+(int)fGraduation.getMarges().getDroite());  
        fSleHaut.setText(""+(int)fGraduation.getMarges().getHaut());  
        fSleBas.setText(""+(int)fGraduation.getMarges().getBas());  
        fCbValeursEntieres.setSelected(fGraduation.isIntValues());
        fCbValeursRondes.setSelected(fGraduation.isValeursRondes());
        
        // Registration covers the text fields, the mode and position radios and the two option
        // checkboxes, but not the colour, font, visibility or slider. It runs on every
        // setGraduation call.
        addValidationFor(fSleIntervalle);
        addValidationFor(fSleNombre);
        addValidationFor(fSlePositions);
        addValidationFor(fSleTaille.getTextField());
        addValidationFor(fRbNombre);
        addValidationFor(fRbIntervalle);
        addValidationFor(fRbPositions);
        addValidationFor(fSleHaut);
        addValidationFor(fSleDroite);
        addValidationFor(fSleGauche);
        addValidationFor(fSleBas);
        addValidationFor(fCbValeursEntieres);
        addValidationFor(fCbValeursRondes);
        addValidationFor(fRbOut);
        addValidationFor(fRbNear);

    }
    /**
     * Contrôle la validité des données saisies.
     */
    @Override
    public void majbtOk() {
        
        // teste la largeur gauche
        try {
            // Margins use the same 0 to 1000 rule and the same message keys as BoxGeneral. Each
            // one is checked independently, so all faulty fields are marked.
            int h = Utilitaire.parseInt(fSleGauche.getText());
            if (h < 0 || h > 1000) {
                fAssistant.error(Messages.getString("BoxGeneral.17")); //$NON-NLS-1$
                fSleGauche.setForeground(Color.RED);
            }
        }
        catch (Exception ex) {
            fAssistant.error(Messages.getString("BoxGeneral.18")); //$NON-NLS-1$
            fSleGauche.setForeground(Color.RED);
        }
        // teste la largeur droite
        try {
            int v = Utilitaire.parseInt(fSleDroite.getText());
            if (v < 0 || v > 1000) {
                fAssistant.error(Messages.getString("BoxGeneral.19")); //$NON-NLS-1$
                fSleDroite.setForeground(Color.RED);
            }
        }
        catch (Exception ex) {
            fAssistant.error(Messages.getString("BoxGeneral.20")); //$NON-NLS-1$
            fSleDroite.setForeground(Color.RED);
        }
        // teste la largeur haut
        try {
            int v = Utilitaire.parseInt(fSleHaut.getText());
            if (v < 0 || v > 1000) {
                fAssistant.error(Messages.getString("BoxGeneral.21")); //$NON-NLS-1$
                fSleHaut.setForeground(Color.RED);
            }
        }
        catch (Exception ex) {
            fAssistant.error(Messages.getString("BoxGeneral.22")); //$NON-NLS-1$
            fSleHaut.setForeground(Color.RED);
        }
        // teste la largeur bas
        try {
            int v = Utilitaire.parseInt(fSleBas.getText());
            if (v < 0 || v > 1000) {
                fAssistant.error(Messages.getString("BoxGeneral.23")); //$NON-NLS-1$
                fSleBas.setForeground(Color.RED);
            }
        }
        catch (Exception ex) {
            fAssistant.error(Messages.getString("BoxGeneral.24")); //$NON-NLS-1$
            fSleBas.setForeground(Color.RED);
        }
        
        // teste le nombre de graduations
        fRbNombre.setForeground(Color.BLACK);
        // The count is checked only in count mode and must lie between 1 and 999, so both 0 and
        // 1000 are rejected. The radio is reset to black first, so a corrected value clears the
        // red.
        if (fRbNombre.isSelected()) {
            try {
                int nb = Utilitaire.parseInt(fSleNombre.getText());
                if (nb < 1 || nb > 999) {
                    fAssistant.error(Messages.getString("BoxGraduation.14")); //$NON-NLS-1$
                    fRbNombre.setForeground(Color.RED);
                }
            }
            catch (Exception ex) {
                fAssistant.error(Messages.getString("BoxGraduation.15")); //$NON-NLS-1$
                fRbNombre.setForeground(Color.RED);
            }
        }
        
        // teste l'intervalle de graduations
        fRbIntervalle.setForeground(Color.BLACK);
        // A negative interval is rejected, but 0 passes this check.
        if (fRbIntervalle.isSelected()) {
            try {
                double intervalle = Utilitaire.parseDouble(fSleIntervalle.getText());
                if (intervalle < 0) {
                    fAssistant.error(Messages.getString("BoxGraduation.16")); //$NON-NLS-1$
                    fRbIntervalle.setForeground(Color.RED);
                }
            }
            catch (Exception ex) {
                fAssistant.error(Messages.getString("BoxGraduation.17")); //$NON-NLS-1$
                fRbIntervalle.setForeground(Color.RED);
            }
        }
        
        // teste les positions
        fRbPositions.setForeground(Color.BLACK);
        // The positions are validated only by whether stringToDoubleArray accepts the text with
        // ";" as separator; the values themselves are not range-checked.
        if (fRbPositions.isSelected()) {
            try {
                Utilitaire.stringToDoubleArray(fSlePositions.getText(), ";");
            }
            catch (Exception ex) {
                fAssistant.error(Messages.getString("BoxQuadrillage.13")); //$NON-NLS-1$
                fRbPositions.setForeground(Color.RED);
            }
        }
        
        // teste la taille des graduations
        try {
            // The size must lie between 1 and 100. The label turns black when it is valid and red
            // otherwise, including when the text does not parse.
            int taille = Utilitaire.parseInt(fSleTaille.getText());
            if (taille >= 1 && taille <= 100) {
                fSleTaille.getLabel().setForeground(Color.BLACK);
            }
            else {
                fAssistant.error(Messages.getString("BoxGraduation.20")); //$NON-NLS-1$
                fSleTaille.getLabel().setForeground(Color.RED);
            }
        }
        catch (Exception ex) {
            fAssistant.error(Messages.getString("BoxGraduation.21")); //$NON-NLS-1$
            fSleTaille.getLabel().setForeground(Color.RED);
        }

        // These options are written into the graduation while validating, so they take effect
        // before OK is pressed.
        fGraduation.setValeursEntieres(fCbValeursEntieres.isSelected());
        fGraduation.setValeursRondes(fCbValeursRondes.isSelected());
    }

    
    /**
     * Met à jour les données définies par l'utilisateur dans la graduation. 
     */
    @Override
    public void doOk() {
        
        // The colour, visibility, font and text colour are copied unconditionally.
        fGraduation.setCouleur(fBtCouleur.getCouleur());
        fGraduation.setVisible(fCbVisible.isSelected());
        fGraduation.setPolice(fFontSel.getPolice());
        fGraduation.setCouleurTexte(fFontSel.getCouleur());
        
        // Only the active mode's value is written, and the other two are left unchanged on the
        // graduation. Parsing is not guarded, so the active field must be valid.
        if (fRbIntervalle.isSelected()) {
            fGraduation.setIntervalle(Utilitaire.parseDouble(fSleIntervalle.getText()));
        }
        else if (fRbNombre.isSelected()) {
            fGraduation.setNombre(Utilitaire.parseInt(fSleNombre.getText()));
        }
        else if (fRbPositions.isSelected()) {
            fGraduation.setPositions(Utilitaire.stringToDoubleArray(fSlePositions.getText(), ";"));
        }
        // The size must parse as an integer here, since no exception is caught.
        fGraduation.setTaille(Utilitaire.parseInt(fSleTaille.getText()));
        // Degrees are converted to radians, for example -30 becomes about -0.524.
        fGraduation.setOrientation(fSliderOrientation.getValue() * Math.PI / 180);
        // Marges takes the values in the order top, right, bottom, left.
        fGraduation.setMarges(new Marges(
                Utilitaire.parseInt(fSleHaut.getText()), Utilitaire.parseInt(fSleDroite.getText()), 
                Utilitaire.parseInt(fSleBas.getText()), Utilitaire.parseInt(fSleGauche.getText())));
        fGraduation.setValeursEntieres(fCbValeursEntieres.isSelected());
        fGraduation.setValeursRondes(fCbValeursRondes.isSelected());

        // If fRbOut is not selected, the graduation is set to NEAR_AXIS, even when neither
        // position radio was selected.
        if (fRbOut.isSelected()) {
            fGraduation.setPositionGraduation(PositionGraduation.OUT_DRAW_CANVAS);
        }
        else {
            fGraduation.setPositionGraduation(PositionGraduation.NEAR_AXIS);
        }

    }
    
}
