/*
 * Shows an editable, ordered list of elements of type T beside a column of add, edit, delete, up
 * and down buttons. Creating and editing elements is left to the PropertyListBoxListener, which
 * returns the new or changed element, or null to leave the list as it is. After each change the
 * box calls the listener's contentChanged. Each button action runs on the Swing event thread, and
 * majEtat works out which buttons are enabled each time the selection changes. Double-clicks and
 * keys on the list go through the same buttons, so they follow the same enabled state.
 */
package fr.velvatec.util.ihm.propertybox;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.Utils;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Cette classe fait partie d'un ensemble de classes permettant l'édition de propriétés (Properties). 
 * Elle permet d'afficher la liste des propriétés d'un élément (par exemple la liste des propriétés d'une formule) et
 * d'actualiser cette liste en ajoutant des propriétés, en supprimant, etc...
 */
public class PropertyListBox<T> extends Box {
	// COMPOSANTS
	private final JList fList;
	/**
	 * Only Ajouter starts enabled; the other four depend on the current selection and are set by
	 * majEtat.
	 */
	private final JButton fBtAjouter, fBtModifier, fBtSupprimer, fBtMonter, fBtDescendre;
	private final PropertyListBoxListener<T> fListener;

	/**
	 * Crée une nouvelle boîte d'édition de liste.
	 * @param pListener cet objet doit implémenter les méthodes nécessaires pour ajouter et modifier des éléments
	 */
	public PropertyListBox(PropertyListBoxListener<T> pListener) {
		// X_AXIS places the label box, the scrolled list and the button column side by side, from
		// left to right.
		super(BoxLayout.X_AXIS);
		fListener = pListener;
		// Composants
		fList = new JList(new DefaultListModel());
		fList.setFont(Utilitaire.FONT_DEFAUT);
		// Boutons
		fBtAjouter = Utils.createButton("Ajouter", 110);
		fBtModifier = Utils.createButton("Modifier", 110);
		fBtSupprimer = Utils.createButton("Supprimer", 110);
		fBtMonter = Utils.createButton("Monter", 110);
		fBtDescendre = Utils.createButton("Descendre", 110);
		// Panel du haut --> Label de description de la box
		add(Utils.createVerticalBox(2, new Component[] { Utils.createLabel("Transformations : ") }));
		// Panel central --> Liste + Boutons à droite
		// Liste des formules/filtres
		add(new JScrollPane(fList));
		// Liste en mode de sélection d'un intervalle continu
		fList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// Boutons d'actions
		add(Utils.createVerticalBox(BoxLayout.Y_AXIS, new Component[] { fBtAjouter, fBtModifier, fBtSupprimer,
				fBtMonter, fBtDescendre }));
		// Etat des boutons
		fBtAjouter.setEnabled(true);
		fBtModifier.setEnabled(false);
		fBtSupprimer.setEnabled(false);
		fBtMonter.setEnabled(false);
		fBtDescendre.setEnabled(false);
		// Any selection change, including those made by the button actions below, recomputes the
		// button states.
		fList.addListSelectionListener(pListSelectionEvent -> majEtat());
		// Listener des boutons
		fBtAjouter.addActionListener(pActionEvent -> {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// A null result means nothing was created, so the model and selection stay
					// unchanged and contentChanged is not called.
					T lObj = fListener.ajouter();
					if (lObj != null) {
						try {
							((DefaultListModel) fList.getModel()).addElement(lObj);
							// Selecting the new element also scrolls to it, and the selection
							// change triggers majEtat.
							fList.setSelectedValue(lObj, true);
							fListener.contentChanged();
						} catch (Throwable pT) {
							pT.printStackTrace();
						}
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		});
		fBtModifier.addActionListener(pActionEvent -> {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// This button is enabled only when exactly one row is selected, so
					// getSelectedValue and getSelectedIndex refer to the same element.
					T lObj = fListener.modifier((T) fList.getSelectedValue());
					if (lObj != null) {
						((DefaultListModel) fList.getModel())
								.setElementAt(lObj, fList.getSelectedIndex());
						fList.setSelectedValue(lObj, true);
						fListener.contentChanged();
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		});
		fBtSupprimer.addActionListener(pActionEvent -> {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					DefaultListModel lModel = (DefaultListModel) fList.getModel();
					// Elements are removed by value, one for each selected entry, and the listener
					// is told only once, after the loop.
					for (Object lObj : fList.getSelectedValuesList())
						lModel.removeElement(lObj);
					fListener.contentChanged();
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		});
		fBtMonter.addActionListener(pActionEvent -> { // On monte d'une position les éléments sélectionnés.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					DefaultListModel lModel = (DefaultListModel) fList.getModel();
					int[] lIndices = fList.getSelectedIndices();
					// The element just above the selected block is taken out and put back after
					// it. For a selection 2..4, the element at 1 is removed, the block slides to
					// 1..3 and the element goes back in at 4. The button is disabled while row 0
					// is selected.
					Object lPre = lModel.get(lIndices[0] - 1);
					lModel.removeElement(lPre);
					lModel.insertElementAt(lPre, lIndices[lIndices.length - 1]);
					for (int i = 0; i < lIndices.length; i++) {
						lIndices[i]--;
					}
					fList.setSelectedIndices(lIndices);
					fList.scrollRectToVisible(fList.getCellBounds(lIndices[0],
							lIndices[lIndices.length - 1]));
					fListener.contentChanged();
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		});
		fBtDescendre.addActionListener(pActionEvent -> { // On descend d'une position les éléments sélectionnés.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					DefaultListModel lModel = (DefaultListModel) fList.getModel();
					int[] lIndices = fList.getSelectedIndices();
					// This mirrors Monter. For a selection 2..4, the element at 5 is removed and
					// reinserted at 2, which pushes the block to 3..5; the loop below moves the
					// selection to match.
					Object lSui = lModel.get(lIndices[lIndices.length - 1] + 1);
					lModel.removeElement(lSui);
					lModel.insertElementAt(lSui, lIndices[0]);
					for (int i = 0; i < lIndices.length; i++) {
						lIndices[i]++;
					}
					fList.setSelectedIndices(lIndices);
					fList.scrollRectToVisible(fList.getCellBounds(lIndices[0],
							lIndices[lIndices.length - 1]));
					fListener.contentChanged();
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		});
		// Double-clic gérable par un MouseListener
		fList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent pE) {
				// A double-click edits only when exactly one row is selected and editing is
				// enabled, by simulating a click on the Modifier button.
				if (pE.getClickCount() == 2 && fList.getSelectedIndices().length == 1
						&& fBtModifier.isEnabled()) {
					fBtModifier.doClick();
				}
			}
		});
		fList.addKeyListener(new KeyAdapter() { // Raccourcis clavier
			@Override
			public void keyPressed(KeyEvent pE) {
				// Space edits, Backspace or Delete removes, and Page Up or Page Down moves the
				// selection; each shortcut fires only if its button is enabled.
				switch (pE.getKeyCode()) {
				case KeyEvent.VK_SPACE:
					if (fBtModifier.isEnabled())
						fBtModifier.doClick();
					break;
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE:
					if (fBtSupprimer.isEnabled())
						fBtSupprimer.doClick();
					break;
				case KeyEvent.VK_PAGE_UP:
					if (fBtMonter.isEnabled())
						fBtMonter.doClick();
					break;
				case KeyEvent.VK_PAGE_DOWN:
					if (fBtDescendre.isEnabled())
						fBtDescendre.doClick();
					break;
				default:
					break;
				}
			}
		});
	}

	protected void majEtat() {
		// The list allows only one contiguous interval, so checking the first and last rows is
		// enough. With rows 0..2 selected in a list of five, Monter is disabled and Descendre is
		// enabled.
		if (fList.getSelectedIndices().length > 0) {
			fBtSupprimer.setEnabled(true);
			fBtModifier.setEnabled(fList.getSelectedIndices().length == 1);
			fBtMonter.setEnabled(!fList.isSelectedIndex(0));
			fBtDescendre.setEnabled(!fList.isSelectedIndex(fList.getModel().getSize() - 1));
		} else {
			fBtModifier.setEnabled(false);
			fBtSupprimer.setEnabled(false);
			fBtMonter.setEnabled(false);
			fBtDescendre.setEnabled(false);
		}
	}

	/**
	 * Returns a new ArrayList built from the model in display order, so changing it does not alter
	 * the list.
	 */
	public List<T> getElements() {
		List<T> lRes = new ArrayList<T>();
		DefaultListModel lModel = (DefaultListModel) fList.getModel();
		int lNb = lModel.getSize();
		for (int i = 0; i < lNb; i++) {
			lRes.add((T) lModel.elementAt(i));
		}
		return lRes;
	}

	/**
	 * Replaces the whole contents of the model; null or empty input just leaves the list empty.
	 * contentChanged is not called here.
	 */
	public void setElements(List<T> pElements) {
		DefaultListModel lModel = (DefaultListModel) fList.getModel();
		lModel.removeAllElements();
		if (pElements == null || pElements.isEmpty()) {
			return;
		} else {
			for (T lT : pElements) {
				lModel.addElement(lT);
			}
		}
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		// When the box is enabled again, majEtat sets the selection-dependent buttons instead of
		// enabling all of them.
		if (pEnabled) {
			fList.setEnabled(true);
			fBtAjouter.setEnabled(true);
			majEtat();
		} else {
			fList.setEnabled(false);
			fBtAjouter.setEnabled(false);
			fBtDescendre.setEnabled(false);
			fBtModifier.setEnabled(false);
			fBtMonter.setEnabled(false);
			fBtSupprimer.setEnabled(false);
		}
	}
}
