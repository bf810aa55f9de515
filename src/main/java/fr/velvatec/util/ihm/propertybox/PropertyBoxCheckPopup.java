/*
 * Edits a set of elements through a label that opens a popup of checkbox menu items, one per
 * element added with ajoute. fItem holds the selected elements and fMap maps each element to its
 * checkbox; checkbox toggles, select, supprime and setItem keep the two in step. Each change ends
 * in majItem. It flags an error when fewer than fMinSel elements are selected, rewrites the count
 * in the label, updates the label's enabled state and notifies listeners.
 */
package fr.velvatec.util.ihm.propertybox;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.Utils;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;

/**
 * Element graphique associé à une liste de checkbox contenues dans un menu local.
 */
public class PropertyBoxCheckPopup<T> extends PropertyBox<Set<T>> {
    private final JLabel fLib;
    private final JPopupMenu fPopup;
    private final int fMinSel;
    private boolean fEnabled = true;
    protected Map<T, JCheckBoxMenuItem> fMap;

    public PropertyBoxCheckPopup(String pLibelle, Set<T> pItems, int pMinSel) {
        super();
        fMinSel = pMinSel;
        // The " (0)" suffix is required: majItem replaces everything from the last '(' with the
        // count, e.g. "Sites (0)" becomes "Sites (2)".
        fLib = new JLabel(pLibelle + " (0)", Utils.chargeIcone("bas.gif", PropertyBoxVide.class), SwingConstants.LEFT);
        fLib.setFont(Utilitaire.FONT_DEFAUT);
        fLib.setHorizontalTextPosition(SwingConstants.LEFT);
        fMap = new HashMap<T, JCheckBoxMenuItem>();
        fPopup = new JPopupMenu();
        fLib.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent pE) {
                if (fMap.isEmpty() || !fEnabled) {
                    return;
                }
                Point p = fLib.getLocation();
                p.translate(0, fLib.getHeight());
                fPopup.show(fLib, p.x, p.y);
            }
        });

        // fItem must exist before ajoute, since the majItem call in ajoute reads its size.
        setItem(new HashSet<T>());
        for (T elt : pItems) {
            ajoute(elt);
        }
        add(fLib);
    }

    /**
     * Elements of pSet with no checkbox are skipped by select, so the result keeps only known
     * elements.
     */
    public void setItem(Set<T> pSet) {
        fItem = new HashSet<T>();
        for (JCheckBoxMenuItem cb : fMap.values()) {
            cb.setSelected(false);
        }
        for (T elt : pSet) {
            select(elt, true);
        }
        majItem();
        sort();
    }

    public JCheckBoxMenuItem ajoute(final T pElt) {
        final JCheckBoxMenuItem cb = new JCheckBoxMenuItem(pElt.toString());
        cb.setFont(fLib.getFont());
        // Clicking the checkbox keeps fItem in step with its state.
        cb.addItemListener(pItemEvent -> {
            if (cb.isSelected()) {
                fItem.add(pElt);
            } else {
                fItem.remove(pElt);
            }
            majItem();
        });
        fMap.put(pElt, cb);
        fPopup.add(cb);
        majItem();
        sort();
        return cb;
    }

    public void supprime(T pElt) {
        fPopup.remove(fMap.get(pElt));
        fMap.remove(pElt);
        fItem.remove(pElt);
        majItem();
    }

    public void supprimeTout() {
        fPopup.removeAll();
        fMap.clear();
        fItem.clear();
        majItem();
    }

    public void setEnabled(boolean pEnabled) {
        fEnabled = pEnabled;
        fLib.setEnabled(pEnabled);
    }

    @Override
    protected void majItem() {
        clearErreurMsg();
        // With fMinSel 1 and nothing selected, isOk becomes false.
        if (fItem.size() < fMinSel) {
            setErreurMsg(fLib, "Un item au moins doit être selectionné");
        }
        // With no elements, or after setEnabled(false), the label is disabled and, in the mouse
        // listener, the popup does not open.
        fLib.setEnabled(fEnabled && !fMap.isEmpty());
        fLib.setText(fLib.getText().substring(0, fLib.getText().lastIndexOf('(')) + "(" + fItem.size() + ")");
        fireStateChanged();
    }

    public void select(T pElt, boolean pSelected) {
        JCheckBoxMenuItem cb;
        if ((cb = fMap.get(pElt)) != null) {
            cb.setSelected(pSelected);
            // fItem is updated here as well because setSelected fires no event when the checkbox
            // already has that state.
            if (cb.isSelected()) {
                fItem.add(pElt);
            } else {
                fItem.remove(pElt);
            }
            majItem();
        }
    }

    /**
     * Re-adding each item moves it to the end of the popup, so after the loop the popup order
     * follows the sorted text.
     */
    public void sort() {
        List<MenuElement> l = Arrays.asList(fPopup.getSubElements());
        l.sort((pO1, pO2) -> ((JCheckBoxMenuItem) pO1.getComponent()).getText().
                compareTo(((JCheckBoxMenuItem) pO2).getText()));
        for (MenuElement m : l) {
            fPopup.add((JMenuItem) m);
        }
    }

    /**
     * Counts the available choices, not the selected ones.
     */
    public int getElementCount() {
        return fMap.size();
    }
}
