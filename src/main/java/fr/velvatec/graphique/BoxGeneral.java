/*
 * Builds an assistant panel that edits a drawing's general settings: an orthonormal option, three
 * colours, four margins and a vertical adjustment rate. The constructor lays out the widgets,
 * wires the slider, registers the margin fields for validation, and then calls setDessin to copy
 * the drawing's current values into the widgets. majbtOk checks each margin against the range 0 to
 * 1000 and turns a faulty field red, while doOk writes every widget value back into the drawing.
 * Moving the slider applies its value to the drawing at once and refreshes each BoxRepere in the
 * shared list, without waiting for doOk.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JButtonColorWithLib;
import fr.velvatec.util.ihm.JTextFieldWithLabel;
import fr.velvatec.util.ihm.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;

/**
 * <b>Boîte de sélection des données générales d'un dessin.</b><br>
 * <b>L'utilisateur saisit les marges, choisit les couleurs et le taux d'ajustement vertical.</b>
 *
 **/
class BoxGeneral extends BoxAssistant {
    /**
     * Label width passed to each labelled widget here; TAILLE_SAISIE is the input width, and
     * BoxGraduation reuses it.
     */
    public static final int TAILLE_LIBELLE = 120;
    public static final int TAILLE_SAISIE  = 150;

    private final JCheckBox fCbOrthonorme = Utils.createCheckBox(Messages.getString("BoxGeneral.10")); //$NON-NLS-1$
    /**
     * The caller's list is kept as is; the slider listener walks it on every value change, so it
     * must not be null.
     */
    private final List<BoxRepere> fListBoxRepere;
    /** Champ de saisie de la marge gauche */
    protected JTextFieldWithLabel fSleGauche   = new JTextFieldWithLabel(Messages.getString("BoxGeneral.0"), TAILLE_LIBELLE, "20", TAILLE_SAISIE,null); //$NON-NLS-1$
    /** Champ de saisie de la marge droite */
    protected JTextFieldWithLabel fSleDroite   = new JTextFieldWithLabel(Messages.getString("BoxGeneral.2"), TAILLE_LIBELLE, "20", TAILLE_SAISIE,null); //$NON-NLS-1$
    /** Champ de saisie de la marge haute */
    protected JTextFieldWithLabel fSleHaut     = new JTextFieldWithLabel(Messages.getString("BoxGeneral.4"), TAILLE_LIBELLE, "20", TAILLE_SAISIE,null);  //$NON-NLS-1$
    /** Champ de saisie de la marge basse */
    protected JTextFieldWithLabel fSleBas      = new JTextFieldWithLabel(Messages.getString("BoxGeneral.6"), TAILLE_LIBELLE, "20", TAILLE_SAISIE,null); //$NON-NLS-1$
    /** Curseur du taux d'ajustement vertical */
    protected JSlider fSlider                  = new JSlider(JSlider.HORIZONTAL, 10, 100, 100);
    /**
     * These buttons start without a colour; setDessin loads the drawing's colours into them and
     * doOk reads them back.
     */
    protected JButtonColorWithLib fBtCouleurFond    = new JButtonColorWithLib(TAILLE_LIBELLE, Messages.getString("BoxGeneral.8")); //$NON-NLS-1$
    protected JButtonColorWithLib fBtCouleurBord    = new JButtonColorWithLib(TAILLE_LIBELLE, Messages.getString("BoxGeneral.11")); //$NON-NLS-1$
    protected JButtonColorWithLib fBtCouleurGraphique  = new JButtonColorWithLib(TAILLE_LIBELLE, Messages.getString("BoxGeneral.12")); //$NON-NLS-1$

    /** Dessin auquel s'applique la présente boîte */
    private JDessinGraphique fDessin;


    /**
     * Création d'une boîte de sélection des données générales d'un dessin.
     * @param pAssistant Assistant propriétaire.
     * @param pDessin zone à laquelle s'apllique la présente boîte.
     */
    public BoxGeneral(final JAssistant pAssistant, final JDessinGraphique pDessin, final List<BoxRepere> pListBoxRepere) {
        // A Y_AXIS layout stacks the single column of rows built below.
        super(pAssistant, BoxLayout.Y_AXIS);
        fListBoxRepere = pListBoxRepere;
        // Each row wraps one widget in a horizontal box with spacing 5; only the last row pairs a
        // label with the slider.
        Box boxMarges = Utils.createVerticalBox(5,
            new Component[]{
                Utils.createHorizontalBox(5, new Component[]{fCbOrthonorme}),
                Utils.createHorizontalBox(5, new Component[]{fBtCouleurFond}),
                Utils.createHorizontalBox(5, new Component[]{fBtCouleurBord}),
                Utils.createHorizontalBox(5, new Component[]{fBtCouleurGraphique}),
                Utils.createHorizontalBox(5, new Component[]{fSleGauche}),
                Utils.createHorizontalBox(5, new Component[]{fSleDroite}),
                Utils.createHorizontalBox(5, new Component[]{fSleHaut}),
                Utils.createHorizontalBox(5, new Component[]{fSleBas}),
                Utils.createHorizontalBox(5, new Component[]{Utils.createLabel(Messages.getString("BoxGeneral.9"), TAILLE_LIBELLE), fSlider})} 
            );
        add(boxMarges);

        // A non-opaque slider lets the panel background show through.
        fSlider.setOpaque(false);

        // Setting the preferred, maximum and minimum sizes to the same value fixes the slider at
        // TAILLE_SAISIE by 40, so BoxLayout cannot stretch or shrink it.
        fSlider.setPreferredSize(new Dimension(TAILLE_SAISIE, 40));
        fSlider.setMaximumSize(fSlider.getPreferredSize());
        fSlider.setMinimumSize(fSlider.getPreferredSize());

        // Over the range 10 to 100, a major spacing of 90 gives major ticks at 10 and 100, and a
        // minor spacing of 10 gives ticks at 10, 20 and so on up to 100.
        fSlider.setMajorTickSpacing(90);
        fSlider.setMinorTickSpacing(10);
        // This table replaces the default numbering, so only 10, 50 and 100 are labelled, even
        // though 50 is not a major tick.
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(10, Utils.createLabel("10"));
        labelTable.put(50, Utils.createLabel("50"));
        labelTable.put(100, Utils.createLabel("100"));
        fSlider.setLabelTable(labelTable);
        fSlider.setPaintTicks(true);
        fSlider.setPaintLabels(true);
        // The listener is registered before setDessin runs at the end of the constructor, so the
        // initial setValue can already fire it. JSlider fires only when the value actually
        // changes: a drawing whose rate is already 100 fires nothing, while a rate of 40 pushes 40
        // back and refreshes the BoxRepere list.
        fSlider.addChangeListener((ChangeEvent pChangeEvent) -> {
            fDessin.setTauxAjustementV(fSlider.getValue());
            for (BoxRepere br : fListBoxRepere) {
                br.maj();
            }
        });

        // Only the four margin fields are registered; the colour buttons, checkbox and slider are
        // not.
        addValidationFor(fSleHaut);
        addValidationFor(fSleBas);
        addValidationFor(fSleDroite);
        addValidationFor(fSleGauche);

        setDessin(pDessin);
    }

    /**
     * @return Renvoie dessin auquel s'applique la présente boîte.
     */
    public JDessinGraphique getDessin() {
        return fDessin;
    }

    /**
     * @param pDessin Dessin auquel s'appliquera la présente boîte.
     */
    public void setDessin(final JDessinGraphique pDessin) {
        // The field is assigned before any widget is updated, because the setValue below can fire
        // the slider listener, which calls fDessin.
        this.fDessin = pDessin; 

        // The margins are cast to int, which truncates them: a margin of 12.7 is shown as 12, and
        // doOk then stores 12.
        fSleGauche.setText(""+(int)fDessin.getMarges().getGauche());  
        fSleDroite.setText(""+(int)fDessin.getMarges().getDroite());  
        fSleHaut.setText(""+(int)fDessin.getMarges().getHaut());  
        fSleBas.setText(""+(int)fDessin.getMarges().getBas());  
        fBtCouleurFond.setCouleur(pDessin.getBackground());  
        fBtCouleurBord.setCouleur(pDessin.getBorderColor());  
        fBtCouleurGraphique.setCouleur(pDessin.getChartBackgroundColor());  
        fSlider.setValue(pDessin.getTauxAjustementV());  
        fCbOrthonorme.setSelected(fDessin.isOrthonorme());
    }

    /**
     * Contrôle la validité des données saisies.
     */
    @Override
    public void majbtOk() {
        // Each margin is checked in its own try block, so every faulty field is reported and
        // marked. A value such as -5 or 1500 gets the range message, and text that does not parse
        // gets the format message.
        try {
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
    }

    /**
     * Met à jour les données définies par l'utilisateur dans la zone de dessin. 
     */
    public void doOk() {
        // Marges takes the values in the order top, right, bottom, left, which differs from the
        // on-screen order. Parsing is not guarded here, so every field must already hold an
        // integer, as majbtOk checks.
        fDessin.setMarges(new Marges(Utilitaire.parseInt(fSleHaut.getText()),
            Utilitaire.parseInt(fSleDroite.getText()), Utilitaire.parseInt(fSleBas.getText()), 
            Utilitaire.parseInt(fSleGauche.getText())));
        fDessin.setBackground(fBtCouleurFond.getCouleur());
        fDessin.setBorderColor(fBtCouleurBord.getCouleur());
        fDessin.setChartBackgroundColor(fBtCouleurGraphique.getCouleur());
        // The slider value is written again even though its listener has already applied each
        // change.
        fDessin.setTauxAjustementV(fSlider.getValue());
        fDessin.setOrthonorme(fCbOrthonorme.isSelected());
    }

}
