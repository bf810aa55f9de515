/*
 * Edits the display settings of one Axe inside an assistant panel. The constructor lays out a
 * single column of fields and then calls setAxe to copy the axis values into them. majbtOk checks
 * the two bound fields as the user works, colours their labels and reports problems to the
 * assistant. doOk writes every field back onto the same axis object, and maj reloads only the
 * bound fields from it. When the axis has a master, the bound fields are disabled and get no
 * validation.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JButtonColorWithLib;
import fr.velvatec.util.ihm.JFontSel;
import fr.velvatec.util.ihm.JTextFieldWithLabel;
import fr.velvatec.util.ihm.Utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Boite de dialogue permettant de définir les parametres d'un axe
 */
class BoxAxe extends BoxAssistant
{
    protected final JTextFieldWithLabel fSleEtiquette = new JTextFieldWithLabel(Messages.getString("BoxAxe.0"), 70, "", 150, null);
    
    protected JTextFieldWithLabel fSleUnit = new JTextFieldWithLabel(Messages.getString("BoxAxe.11"), 70, "", 150, null);

    protected JTextFieldWithLabel fSleMin = new JTextFieldWithLabel(Messages.getString("BoxAxe.2"), 70, "", 150, null);

    protected JTextFieldWithLabel fSleMax = new JTextFieldWithLabel(Messages.getString("BoxAxe.1"), 70, "", 150, null);

    protected JCheckBox fCbLog = Utils.createCheckBox(Messages.getString("BoxAxe.6"));

    protected JCheckBox fCbVisible = Utils.createCheckBox(Messages.getString("BoxAxe.3"));

    protected JRadioButton fRbSensDirect = Utils.createRadioButton(Messages.getString("BoxAxe.8"));

    protected JRadioButton fRbSensIndirect = Utils.createRadioButton(Messages.getString("BoxAxe.9"));

    protected JButtonColorWithLib fBtCouleur = new JButtonColorWithLib(70);

    protected JFontSel fFontSel = new JFontSel(70);

    /**
     * The axis being edited: doOk changes this object directly, so the caller sees the edits on
     * the axis it passed in.
     */
    private Axe fAxe;

    public BoxAxe(JAssistant pAssistant, Axe pAxe)
    {
        super(pAssistant, BoxLayout.X_AXIS);
        add(Box.createHorizontalStrut(10));
        add(Utils.createVerticalBox(5, new Component[]{fSleEtiquette, fSleUnit, fFontSel, fBtCouleur, Utils.createRadioButtonGroupWithLib(Messages.getString("BoxAxe.10"), 70, new JRadioButton[]{fRbSensDirect, fRbSensIndirect}), fSleMin, fSleMax, Utils.createHorizontalBox(0, new Component[]{fCbLog}), Utils.createHorizontalBox(0, new Component[]{fCbVisible})}));
        add(Box.createHorizontalStrut(10));

        // Only an axis without a master has its bound fields registered with addValidationFor. For
        // an axis with a master, setAxe still fills the fields, but the user cannot change them.
        if (pAxe.getMaster() != null)
        {
            fSleMin.setEnabled(false);
            fSleMax.setEnabled(false);
        }
        else
        {
            addValidationFor(fSleMin.getTextField());
            addValidationFor(fSleMax.getTextField());
        }
        setAxe(pAxe);
    }

    private void setAxe(Axe pAxe)
    {
        this.fAxe = pAxe;
        this.fBtCouleur.setCouleur(this.fAxe.getCouleur());
        this.fCbLog.setSelected(this.fAxe.getScaleFunction() instanceof Log10Function);
        // The log box is shown only when the axis is linear (null scale function) or already
        // logarithmic. Any other scale function hides it, and doOk then leaves that function in
        // place.
        this.fCbLog.setVisible(this.fAxe.getScaleFunction() == null || this.fAxe.getScaleFunction() instanceof Log10Function);
        this.fCbVisible.setSelected(this.fAxe.isVisible());
        this.fFontSel.setPolice(this.fAxe.getActualFont());
        this.fFontSel.setCouleur(this.fAxe.getCouleurEtiquette());
        // A sens that is neither DIRECT nor INDIRECT leaves both buttons unselected, and doOk
        // would then save INDIRECT. getSens must not return null here.
        this.fRbSensDirect.setSelected(this.fAxe.getSens().equals(Sens.DIRECT));
        this.fRbSensIndirect.setSelected(this.fAxe.getSens().equals(Sens.INDIRECT));
        this.fSleEtiquette.setText(this.fAxe.getEtiquette());
        this.fSleUnit.setText(this.fAxe.getUnit());
        // Bounds are shown through string concatenation of the double, so a max of 10 appears as
        // "10.0".
        this.fSleMax.setText("" + this.fAxe.getMax());
        this.fSleMin.setText("" + this.fAxe.getMin());
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.velvatec.util.ihm.BoxAssistant#majbtOk()
     */
    public void majbtOk()
    {
        // NaN marks a bound whose text failed to parse, so the order check below runs only when
        // both fields parsed.
        double min = Double.NaN;
        double max = Double.NaN;

        try
        {
            min = Utilitaire.parseDouble(this.fSleMin.getText());
            this.fSleMin.getLabel().setForeground(Color.BLACK);
        }
        catch (Exception ex)
        {
            // Each failing field gets its own message and a red label, so two bad fields give two
            // errors.
            this.fAssistant.error(Messages.getString("BoxAxe.13"));
            this.fSleMin.getLabel().setForeground(Color.RED);
        }

        try
        {
            max = Utilitaire.parseDouble(this.fSleMax.getText());
            this.fSleMax.getLabel().setForeground(Color.BLACK);
        }
        catch (Exception ex)
        {
            this.fSleMax.getLabel().setForeground(Color.RED);
            this.fAssistant.error(Messages.getString("BoxAxe.14"));
        }

        if (!Double.isNaN(min) && !Double.isNaN(max))
        {
            // Equal bounds are rejected as well as reversed ones. For example, min 5 and max 5
            // turn both labels red with the BoxAxe.15 message.
            if (max <= min)
            {
                this.fSleMin.getLabel().setForeground(Color.RED);
                this.fSleMax.getLabel().setForeground(Color.RED);
                this.fAssistant.error(Messages.getString("BoxAxe.15"));
            }
            else
            {
                // Both labels return to black only once the bounds parse and are in order, which
                // clears the red left by an earlier failed check.
                this.fSleMin.getLabel().setForeground(Color.BLACK);
                this.fSleMax.getLabel().setForeground(Color.BLACK);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see fr.velvatec.util.ihm.BoxAssistant#doOk()
     */
    public void doOk()
    {
        this.fAxe.setCouleur(this.fBtCouleur.getCouleur());

        // Unticking the box resets the scale to linear (null); when the box is hidden, the
        // axis keeps its own scale function.
        if (this.fCbLog.isSelected())
            this.fAxe.setScaleFunction(new Log10Function());
        else if (this.fCbLog.isVisible())
            this.fAxe.setScaleFunction(null);

        this.fAxe.setVisible(this.fCbVisible.isSelected());
        this.fAxe.setPolice(this.fFontSel.getPolice());
        this.fAxe.setCouleurEtiquette(this.fFontSel.getCouleur());
        this.fAxe.setSens(this.fRbSensDirect.isSelected() ? Sens.DIRECT : Sens.INDIRECT);

        this.fAxe.setEtiquette(this.fSleEtiquette.getText());
        this.fAxe.setUnit(this.fSleUnit.getText());

        // The bounds are parsed again from the text here, because majbtOk keeps no values. doOk
        // does no check of its own, so it relies on the text having passed validation.
        this.fAxe.setBornes(Utilitaire.parseDouble(this.fSleMin.getText()), Utilitaire.parseDouble(this.fSleMax.getText()));

    }


    /**
     * Reloads only the two bound fields from the axis; the other fields keep whatever the user has
     * entered.
     */
    public void maj()
    {
        this.fSleMin.setText("" + this.fAxe.getMin());
        this.fSleMax.setText("" + this.fAxe.getMax());
    }
}
