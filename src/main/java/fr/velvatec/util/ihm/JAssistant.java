/*
 * A modal dialog base with a message label at the top, a central box supplied by subclasses, and
 * OK, optional Apply and Cancel buttons at the bottom. Subclasses must call init() after
 * construction; the buttons are created there, and error, warning, info and isOk dereference them,
 * so calling these before init() throws. Field edits reach majBtOk through BoxAssistant listeners
 * or bindValidation; subclasses implement majBtOk, and error, warning and info set the message and
 * disable or enable OK and Apply. BoxAssistant instances register through addBox, and
 * validateBoxes and doOkBoxes delegate to them in registration order.
 */
package fr.velvatec.util.ihm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * assistant.
 * 
 * 
 */
public abstract class JAssistant extends JDialog {

    /** warn */
    public final static Icon WARNING_ICONE = Utils.chargeIcone("warning.gif", JAssistant.class); //$NON-NLS-1$
    /** err */
    public final static Icon ERROR_ICONE = Utils.chargeIcone("error.gif", JAssistant.class); //$NON-NLS-1$
    /** info */
    public final static Icon INFO_ICONE = Utils.chargeIcone("success.gif", JAssistant.class); //$NON-NLS-1$
    
    /**
     * Shared message area: error appends to its text, while warning and info replace it.
     */
    private final JLabel fLibMessage = Utils.createLabel(""); //$NON-NLS-1$
    private final boolean fAppliquer;
    /**
     * Filled by the BoxAssistant constructor calling addBox, so the order is the order in which
     * the boxes were built.
     */
    private final List<BoxAssistant> fBoxes = new ArrayList<>();
    
	/**
	 * Lazily created by the getBt methods and null until init() runs.
	 */
	private JButton fBtOk;
	private JButton fBtAnnuler;
	private JButton fBtAppliquer;

	/**
	 * @param pOwner
	 *            pOwner
	 * @param pTitre
	 *            le titre de l'assistant
	 */
	protected JAssistant(final Frame pOwner, final String pTitre) {
		this(pOwner, pTitre, false);
	}

	/**
	 * @param pOwner
	 *            pOwner
	 * @param pTitre
	 *            le titre de l'assistant
	 */
	protected JAssistant(final Dialog pOwner, final String pTitre) {
		this(pOwner, pTitre, false);
	}

	/**
	 * @param pOwner
	 *            pOwner
	 * @param pTitre
	 *            le titre du volet
	 * @param pAppliquer
	 *            true si le bouton appliquer doit etre present
	 */
	protected JAssistant(final Frame pOwner, final String pTitre, final boolean pAppliquer) {
		super(pOwner, pTitre, true);
		this.fAppliquer = pAppliquer;
        setLocationRelativeTo(pOwner);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * @param pOwner
	 *            pOwner
	 * @param pTitre
	 *            le titre du volet
	 * @param pAppliquer
	 *            true si le bouton appliquer doit etre present
	 */
	protected JAssistant(final Dialog pOwner, final String pTitre, final boolean pAppliquer) {
		super(pOwner, pTitre, true);
		this.fAppliquer = pAppliquer;
        setLocationRelativeTo(pOwner);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * initialise le composant.
	 */
	protected void init() {
		getContentPane().setLayout(new BorderLayout());
        Box bHaut = Box.createVerticalBox();
        Box bLib = Box.createHorizontalBox();
		bLib.add(Box.createHorizontalStrut(Constants.RETRAIT_GAUCHE));
		bLib.add(fLibMessage);
		bLib.add(Box.createHorizontalGlue());
		bHaut.add(Box.createVerticalStrut(Constants.RETRAIT_GAUCHE));
		bHaut.add(bLib);
		bHaut.add(Box.createVerticalStrut(Constants.RETRAIT_GAUCHE));
        Box bBas = Box.createVerticalBox();
        Box bBoutons = Box.createHorizontalBox();
		bBoutons.add(Box.createHorizontalGlue());
        bBoutons.add(getBtOk());
        bBoutons.add(Box.createHorizontalStrut(20));
		// Created even when hidden, because the OK handler and error, warning and info call
		// setEnabled on fBtAppliquer and would throw on null otherwise.
		getBtAppliquer();
		if (fAppliquer) {
            bBoutons.add(getBtAppliquer());
            bBoutons.add(Box.createHorizontalStrut(20));
		}
        bBoutons.add(getBtAnnuler());
		bBoutons.add(Box.createHorizontalGlue());
		// Optional extra component to the right of the buttons; the default returns null and adds
		// nothing.
		final Component br = getBottomRightComponent();
		if (br != null) {
            bBoutons.add(br);
		}
		bBas.add(Box.createVerticalStrut(Constants.RETRAIT_GAUCHE));
		bBas.add(bBoutons);
		bBas.add(Box.createVerticalStrut(Constants.RETRAIT_GAUCHE));

		getContentPane().add(bHaut, BorderLayout.NORTH);
        // The default is an empty horizontal box; subclasses override getBox to supply the
        // content.
        Box bMilieu = getBox();
		bMilieu.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));
        getContentPane().add(bMilieu, BorderLayout.CENTER);
		getContentPane().add(bBas, BorderLayout.SOUTH);

        Utils.setEscBouton(getRootPane(), fBtAnnuler);
        // OK starts disabled, so this call sets its first state from the current inputs before
        // pack sizes the dialog.
        majBtOk();
        pack();
	}

	/**
	 * @param pTextField
	 *            pTextField
	 */
	public void bindValidation(final JTextField pTextField) {
		// Every insertion, removal or attribute change in the field's document calls majBtOk.
		pTextField.getDocument().addDocumentListener(fDocumentListener);
	}

	/**
	 * @return le panneau central
	 */
	protected Box getBox() {
		return Box.createHorizontalBox();
	}

	/**
	 * @return bt ok
	 */
	private JButton getBtOk() {
		if (fBtOk == null) {
            fBtOk = Utils.createButton("OK"); //$NON-NLS-1$
			fBtOk.setEnabled(false);
			getRootPane().setDefaultButton(fBtOk);
			// The buttons are disabled and the wait cursor set first, then doOk is deferred with
			// invokeLater so that state can be painted before the work runs on the event thread;
			// if doOk throws, the re-enabling lines are skipped.
			fBtOk.addActionListener((pE) -> {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				fBtOk.setEnabled(false);
				fBtAppliquer.setEnabled(false);
				fBtAnnuler.setEnabled(false);

				SwingUtilities.invokeLater(() -> {
                    doOk();
					fBtOk.setEnabled(true);
					fBtAnnuler.setEnabled(true);
					fBtAppliquer.setEnabled(true);
                    setCursor(Cursor.getDefaultCursor());
                });
			});
		}
		return fBtOk;
	}

	/**
	 * @return bt appliquer
	 */
	private JButton getBtAppliquer() {
		if (fBtAppliquer == null) {
            fBtAppliquer = Utils.createButton(Messages.getString("JAssistant.5")); //$NON-NLS-1$
			fBtAppliquer.setEnabled(false);
			// Same sequence as OK, but running doAppliquer, which does nothing unless overridden.
			fBtAppliquer.addActionListener((pE) -> {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				fBtOk.setEnabled(false);
				fBtAppliquer.setEnabled(false);
				fBtAnnuler.setEnabled(false);

				SwingUtilities.invokeLater(() -> {
                    doAppliquer();
					fBtAppliquer.setEnabled(true);
					fBtOk.setEnabled(true);
					fBtAnnuler.setEnabled(true);
                    setCursor(Cursor.getDefaultCursor());
                });
            });
		}
		return fBtAppliquer;
	}

	/**
	 * @return bt annuler
	 */
	private JButton getBtAnnuler() {
		if (fBtAnnuler == null) {
            fBtAnnuler = Utils.createButton(Messages.getString("JAssistant.6")); //$NON-NLS-1$
            Utils.setEscBouton(getRootPane(), fBtAnnuler);
            // Cancel only calls doAnnuler; closing the dialog is left to the subclass.
            fBtAnnuler.addActionListener((pEe) -> doAnnuler());
		}
		return fBtAnnuler;
	}

	/**
	 * fait le traitement.
	 */
	protected abstract void doOk();

	/**
	 * fait le traitement.
	 */
	protected void doAppliquer() {
		// Implementation vide à surcharger manuellement
	}

	/**
	 * fait le traitement.
	 */
	protected abstract void doAnnuler();

	/**
	 * met a jour l'etat du bouton ok au niveau applicatif.
	 */
	protected abstract void majBtOk();

	/**
	 * @param pMessage
	 *            pMessage
	 */
	public void error(final String pMessage) {
		fLibMessage.setIcon(ERROR_ICONE);
		// The tooltip is only extended once info has set it to an empty HTML body; the message is
		// inserted before the closing tags.
		if (fLibMessage.getToolTipText() != null) {
            fLibMessage.setToolTipText(fLibMessage.getToolTipText().replace("</body></html>", pMessage + "<br></body></html>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A null message is treated as "", which every text contains, so nothing is appended; an
		// already shown message is not repeated. Example: text "<html> A</html>" plus "B" gives
		// "<html> A B</html>".
		if (!fLibMessage.getText().contains(pMessage == null ? "" : pMessage)) { //$NON-NLS-1$
            fLibMessage.setText(formatHtml(fLibMessage.getText() + " " + pMessage)); //$NON-NLS-1$
		}
		fBtOk.setEnabled(false);
		fBtAppliquer.setEnabled(false);
	}

	/**
	 * @param pMessage
	 *            le message
	 * @param pComposant
	 *            le composant en erreur
	 */
	public void error(final String pMessage, final JComponent pComposant) {
		fLibMessage.setIcon(ERROR_ICONE);
		// No null guard here, so a null message throws; the component stays red because nothing in
		// this class restores its color.
		if (!fLibMessage.getText().contains(pMessage)) {
            fLibMessage.setText(formatHtml(fLibMessage.getText() + " " + pMessage)); //$NON-NLS-1$
		}
		fBtOk.setEnabled(false);
		fBtAppliquer.setEnabled(false);
		pComposant.setForeground(Color.RED);
	}

	/**
	 * @param pMessage
	 *            pMessage
	 */
	public void warning(final String pMessage) {
		fLibMessage.setIcon(WARNING_ICONE);
		// Unlike error, a warning replaces any earlier text and keeps OK and Apply enabled.
		fLibMessage.setText(formatHtml(pMessage));
		fBtOk.setEnabled(true);
		fBtAppliquer.setEnabled(true);
	}

	/**
	 * @param pMessage
	 * @return message
	 */
	private String formatHtml(final String pMessage) {
		// Strips any existing html tags so repeated appends stay inside a single wrapper, and
		// turns newlines into line breaks.
		return "<html>" + pMessage.replace("<html>", "").replace("</html>", "").replace("\n", "<br/>") + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * @param pMessage
	 *            pMessage
	 */
	public void info(final String pMessage) {
		fLibMessage.setIcon(INFO_ICONE);
		// Set as plain text without the HTML wrapper; the tooltip reset gives error an empty body
		// to append into.
		fLibMessage.setText(pMessage);
        fLibMessage.setToolTipText("<html><body></body></html>"); //$NON-NLS-1$
		fBtOk.setEnabled(true);
		fBtAppliquer.setEnabled(true);
	}

	/**
	 * @return isempty
	 */
	public boolean messageIsEmpty() {
		// True only while the text is empty, as after info(""); any text set by error or warning
		// starts with "<html>".
		return fLibMessage.getText().isEmpty();
	}

	/**
	 * @return ok
	 */
	public boolean isOk() {
		// Reflects whichever of error, warning or info last touched the button, or init's majBtOk.
		return fBtOk.isEnabled();
	}

	/**
	 * @param pBox
	 *            pbox
	 */
	public void addBox(final BoxAssistant pBox) {
		fBoxes.add(pBox);
	}

	/**
	 * met à jour l'état de tous les boutons
	 */
	public void validateBoxes() {
        // info("") clears the message and enables the buttons, then any box may call error to
        // disable them again; errors from several boxes accumulate in the label, with duplicates
        // skipped.
        info(""); //$NON-NLS-1$
		for (final BoxAssistant b : fBoxes) {
			b.majbtOk();
		}
	}

	/**
	 * applique
	 */
	public void doOkBoxes() {
        // The message is cleared before each box runs its own doOk in registration order.
        info(""); //$NON-NLS-1$
		for (final BoxAssistant b : fBoxes) {
			b.doOk();
		}
	}

    /**
     * @return boxes
     */
    protected List<BoxAssistant> getBoxes() {
        return fBoxes;
    }

    /**
     * @return null
     */
    public Component getBottomRightComponent() {
        return null;
    }
    
    /** listener du document */
    private final transient DocumentListener fDocumentListener = new DocumentListener() {

        // Field initializers run before any constructor body, so this listener already exists
        // whenever bindValidation is called.
        @Override
        public void insertUpdate(final DocumentEvent e) {
            majBtOk();
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            majBtOk();
        }

        @Override
        public void changedUpdate(final DocumentEvent e) {
            majBtOk();
        }
    };

}
