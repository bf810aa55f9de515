package fr.velvatec.util.ihm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Liste de choix avec un titre et un champ de saisie : la sélection dans la liste remplit le
 * champ, la validation du champ sélectionne la première valeur qui commence par le texte saisi.
 */
public class InputList extends JPanel implements ListSelectionListener, ActionListener {
	private final JLabel fLabel;
	private final JTextField fText;
	private final JList<String> fList;

	/**
	 * @param pData les valeurs de la liste
	 * @param pTitle le titre
	 */
	public InputList(String[] pData, String pTitle) {
		super(new BorderLayout());
		fLabel = new JLabel(pTitle, JLabel.LEFT);
		fText = new JTextField();
		fList = new JList<String>(pData);
		// Single selection, so valueChanged copies exactly one value into the field.
		fList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fList.setVisibleRowCount(5);
		fLabel.setLabelFor(fText);

		final Box haut = new Box(BoxLayout.Y_AXIS);
		fLabel.setAlignmentX(LEFT_ALIGNMENT);
		fText.setAlignmentX(LEFT_ALIGNMENT);
		haut.add(fLabel);
		haut.add(fText);
		add(haut, BorderLayout.NORTH);
		add(new JScrollPane(fList), BorderLayout.CENTER);

		// The panel listens to its own parts: Enter in the field searches the list, a list
		// selection fills the field.
		fText.addActionListener(this);
		fList.addListSelectionListener(this);
	}

	/**
	 * @param pMnemonic mnémonique du titre
	 */
	public void setDisplayedMnemonic(char pMnemonic) {
		fLabel.setDisplayedMnemonic(pMnemonic);
	}

	@Override
	public void setToolTipText(String pText) {
		super.setToolTipText(pText);
		fLabel.setToolTipText(pText);
		fText.setToolTipText(pText);
		fList.setToolTipText(pText);
	}

	/**
	 * Sélectionne une valeur ; une valeur absente de la liste est seulement écrite dans le champ.
	 *
	 * @param pSelected la valeur
	 */
	public void setSelected(String pSelected) {
		fList.setSelectedValue(pSelected, true);
		// Set after the selection, whose event already writes a listed value; this also covers a
		// value absent from the list.
		fText.setText(pSelected);
	}

	/**
	 * @return le texte du champ
	 */
	public String getSelected() {
		return fText.getText();
	}

	/**
	 * @param pSelected la valeur entière à sélectionner
	 */
	public void setSelectedInt(int pSelected) {
		setSelected(Integer.toString(pSelected));
	}

	/**
	 * @return la valeur entière du champ, -1 si ce n'est pas un entier
	 */
	public int getSelectedInt() {
		try {
			// parseInt does not trim, so " 5" also gives -1, and a typed -1 cannot be told from a
			// non-number.
			return Integer.parseInt(getSelected());
		} catch (final NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @param pListener listener de la sélection dans la liste
	 */
	public void addListSelectionListener(ListSelectionListener pListener) {
		fList.addListSelectionListener(pListener);
	}

	@Override
	public void valueChanged(ListSelectionEvent pEvent) {
		final String valeur = fList.getSelectedValue();
		// Null when nothing is selected; the field then keeps its text.
		if (valeur != null) {
			fText.setText(valeur);
		}
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		final String debut = fText.getText();
		for (int i = 0; i < fList.getModel().getSize(); i++) {
			final String valeur = fList.getModel().getElementAt(i);
			// Case-sensitive; empty text matches the first value. The selection event then
			// replaces the typed start with the full value; with no match nothing changes.
			if (valeur.startsWith(debut)) {
				fList.setSelectedIndex(i);
				fList.ensureIndexIsVisible(i);
				return;
			}
		}
	}
}
