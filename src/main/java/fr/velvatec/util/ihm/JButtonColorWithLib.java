package fr.velvatec.util.ihm;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * JButtonColor avec mnemonic.
 *
 *
 */
public class JButtonColorWithLib extends Box {

	private final JButtonColor fBouton;
	private final JLabel fLibelle;

	/**
	 * Constructeur.
	 * 
	 * @param pCouleur
	 *            pCouleur
	 */
	public JButtonColorWithLib(final Color pCouleur) {
		// -1 is the marker for "no label width"; any value of 0 or below selects the label without
		// a fixed width.
		this(pCouleur, -1);
	}

	/**
	 * Constructeur.
	 * 
	 * @param pLongueurLibelle
	 *            pLongueurLibelle
	 */
	public JButtonColorWithLib(final int pLongueurLibelle) {
		this(Color.BLACK, pLongueurLibelle);
	}

	/**
	 * Constructeur par defaut.
	 *
	 */
	public JButtonColorWithLib() {
		this(Color.BLACK);
	}

	/**
	 * Constructeur.
	 * 
	 * @param pCouleur
	 *            pCouleur
	 * @param pLongueurLibelle
	 *            pLongueurLibelle
	 */
	public JButtonColorWithLib(final Color pCouleur, final int pLongueurLibelle) {
		super(BoxLayout.X_AXIS);
		if (pLongueurLibelle > 0) {
			// The positive length is passed on to Utils.createLabel to size the label; the default
			// text may later be replaced by a constructor that takes pLibelle.
			fLibelle = Utils.createLabel(Messages.getString("JButtonColor.0") + " : " , pLongueurLibelle); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			fLibelle = Utils.createLabel(Messages.getString("JButtonColor.0") + " : "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fBouton = Utils.createButtonColor();

		// Ties the label's mnemonic to the color button so the shortcut focuses it.
		fLibelle.setLabelFor(fBouton);
		add(fLibelle);
		add(fBouton);
		add(Box.createHorizontalGlue());
		setCouleur(pCouleur);
	}

	/**
	 * Constructeur.
	 * 
	 * @param pCouleur
	 *            pCouleur
	 * @param pLongueurLibelle
	 *            pLongueurLibelle
	 * @param pLibelle
	 *            pLibelle
	 */
	public JButtonColorWithLib(final Color pCouleur, final int pLongueurLibelle, final String pLibelle) {
		this(pCouleur, pLongueurLibelle);
		fLibelle.setText(pLibelle);
	}

	/**
	 * Constructeur.
	 * 
	 * @param pLongueurLibelle
	 *            pLongueurLibelle
	 * @param pLibelle
	 *            pLibelle
	 */
	public JButtonColorWithLib(final int pLongueurLibelle, final String pLibelle) {
		this(Color.BLACK, pLongueurLibelle, pLibelle);
		// Repeats the setText already done by the delegated constructor; the result is the same.
		fLibelle.setText(pLibelle);
	}

	/**
	 * Constructeur.
	 * 
	 * @param pLibelle
	 *            pLibelle
	 */
	public JButtonColorWithLib(final String pLibelle) {
		// Goes through the (Color, String) constructor, so the label has no fixed width.
		this(Color.BLACK, pLibelle);
		fLibelle.setText(pLibelle);
	}

	/**
	 * Constructeur.
	 * 
	 * @param pCouleur
	 *            pCouleur
	 * @param pLibelle
	 *            pLibelle
	 */
	public JButtonColorWithLib(final Color pCouleur, final String pLibelle) {
		this(pCouleur);
		fLibelle.setText(pLibelle);
	}

	/**
	 * @return la couleur
	 */
	public Color getCouleur() {
		return fBouton.getCouleur();
	}

	/**
	 * @param pCouleur
	 *            pCouleur
	 */
	public void setCouleur(final Color pCouleur) {
		fBouton.setCouleur(pCouleur);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean pEnabled) {
		// Box.setEnabled is not called, so isEnabled on this container does not change.
		fBouton.setEnabled(pEnabled);
		fLibelle.setEnabled(pEnabled);
	}

}
