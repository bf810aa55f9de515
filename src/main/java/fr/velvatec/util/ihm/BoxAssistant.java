package fr.velvatec.util.ihm;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/** box de l'assistant */
public abstract class BoxAssistant extends Box {

    /** assistant */
    protected final JAssistant fAssistant;

    /**
     * @param pAssistant assistant
     * @param pAxe pAxe
     */
    public BoxAssistant(final JAssistant pAssistant, final int pAxe) {
        super(pAxe);
        fAssistant = pAssistant;
        // Registers itself with the assistant during construction, so the assistant's list holds
        // this box before any subclass constructor has run.
        fAssistant.addBox(this);
    }

    /**
     * met à jour l'état du bt ok
     */
    public abstract void majbtOk();

    /**
     * @param pCb pCb
     */
    protected void addValidationFor(final JComboBox pCb) {
        pCb.addItemListener((pItemEvent) -> {
            // Calls the assistant's own majBtOk, not this box's majbtOk; each box is revalidated
            // only through validateBoxes.
            fAssistant.majBtOk();
        });
    }

    /**
     * @param pSle pSle
     */
    protected void addValidationFor(final JTextField pSle) {
        // A caret listener also fires when the caret merely moves, so validation runs on clicks as
        // well as edits.
        pSle.addCaretListener((pCaretEvent) -> {
            fAssistant.majBtOk();
        });
    }

    /**
     * @param pSle pSle
     */
    protected void addValidationFor(final JTextFieldWithLabel pSle) {
        addValidationFor(pSle.getTextField());
    }

    /**
     * @param fRb fRb
     */
    protected void addValidationFor(final JRadioButton fRb) {
        // Item events fire on both selection and deselection, so each toggle triggers one
        // revalidation.
        fRb.addItemListener((pItemEvent) -> {
            fAssistant.majBtOk();
        });
    }

    /**
     * @param fCb fCb
     */
    protected void addValidationFor(final JCheckBox fCb) {
        fCb.addItemListener((pItemEvent) -> {
            fAssistant.majBtOk();
        });
    }

    /**
     * fait le traitement
     */
    public abstract void doOk();
}
