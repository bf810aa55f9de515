/*
 * Shows a labelled combo box of objects and, under it, the PropertyBox that edits the selected
 * one. The constructor maps each key's class to its PropertyBox in the shared PropertyBoxFactory,
 * so each ListItem entry finds its editor by class. Picking an entry swaps that editor into the
 * detail area. Any editor change notifies the given ChangeListener and this box's item listeners,
 * and repaints the combo. getSelectedItem returns null while the shown editor reports an error.
 */
package fr.velvatec.util.ihm.propertybox;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.Utils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.event.ChangeListener;

/**
 * Classe permettant de choisir un objet dans une liste et associer une PropertyBox à chaque item de la liste (ou une PropertyBoxVide).
 */
@SuppressWarnings("unchecked")
public class JComboBoxPlusDetail<T> extends Box {
    private final JComboBox fComboBox;
    private final Box fDetailBox;
    private final ChangeListener fChangeListener;

    private List<ItemListener> fItemListeners = new ArrayList<>();

    public JComboBoxPlusDetail(String pLibelle, Map<T, PropertyBox<? extends T>> pMap, ChangeListener pChangeListener) {
        super(BoxLayout.Y_AXIS);
        fChangeListener = pChangeListener;

        List<T> l = new ArrayList<>(pMap.keySet());
        // Entries are ordered by toString, e.g. keys "b" and "a" are listed as a then b.
        l.sort(Comparator.comparing(Object::toString));
        Vector<ListItem<? extends T>> v = new Vector<ListItem<? extends T>>();
        for (T item : l) {
            PropertyBoxFactory.getInstance().register(item.getClass(), pMap.get(item));
            v.add(new ListItem(item));
        }
        fComboBox = new JComboBox(v);
        fComboBox.setFont(Utilitaire.FONT_DEFAUT);
        fDetailBox = Box.createHorizontalBox();
        add(Utils.createHorizontalBox(0, Utils.createLabel(pLibelle), fComboBox));
        add(Box.createVerticalStrut(3));
        add(Utils.createHorizontalBox(0, Box.createHorizontalStrut(10), fDetailBox));
        add(Box.createVerticalStrut(3));
        add(Box.createVerticalGlue());


        fComboBox.addItemListener(pItemEvent -> {
            // ItemEvent.SELECTED is 1 and DESELECTED is 2, so the mask lets only selections
            // through and the old entry's deselection is ignored.
            if ((pItemEvent.getStateChange() & ItemEvent.SELECTED) == ItemEvent.SELECTED) {
                setSelectedItem((T) ((ListItem) pItemEvent.getItem()).getItem());
            }
        });

        // The repaint refreshes entry labels, which come from the edited item's toString.
        ChangeListener changeListener = e -> {
            fireItemChanged();
            fComboBox.repaint();
        };
        // ajoute les listener de maj de la property box à la jcombobox et de changement d'item dans la jcombobox
        for (ListItem<? extends T> item : v) {
            item.getPropertyBox().addChangeListener(fChangeListener);
            item.getPropertyBox().addChangeListener(changeListener);
        }
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        PropertyBox<T> prop = ((ListItem<T>) fComboBox.getSelectedItem()).getPropertyBox();
        if (prop.isOk()) {
            return prop.getItem();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public void setSelectedItem(T pItem) {
        // JComboBox selects the model entry equal to this temporary ListItem, which is the entry
        // whose item has the same class; the next line then stores pItem in that entry.
        fComboBox.setSelectedItem(new ListItem(pItem));
        ((ListItem<T>) fComboBox.getSelectedItem()).setItem(pItem);
        // Only the selected entry's editor is shown; validate and repaint lay out the swapped
        // child.
        fDetailBox.removeAll();
        fDetailBox.add(((ListItem<T>) fComboBox.getSelectedItem()).getPropertyBox());
        // The given listener is called directly with a null event, so it must be non-null and must
        // not read the event.
        fChangeListener.stateChanged(null);
        validate();
        repaint();
    }

    @SuppressWarnings("unchecked")
    public String getErreurMsg() {
        return ((ListItem<T>) fComboBox.getSelectedItem()).getPropertyBox().getErreurMsg();
    }

    @Override
    public void setEnabled(boolean pEnabled) {
        fComboBox.setEnabled(pEnabled);
        ((ListItem<T>) fComboBox.getSelectedItem()).getPropertyBox().setEnabled(pEnabled);
    }

    public void addItemListener(ItemListener pListener) {
        synchronized (this) {
            if (fItemListeners == null) {
                fItemListeners = new ArrayList<ItemListener>();
            }
        }
        fItemListeners.add(pListener);
    }

    public void removeItemListener(ItemListener pListener) {
        fItemListeners.remove(pListener);
    }

    private void fireItemChanged() {
        for (ItemListener list : fItemListeners) {
            list.itemStateChanged(null);
        }
    }
}
