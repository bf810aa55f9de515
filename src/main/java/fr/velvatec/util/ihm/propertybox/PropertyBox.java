/*
 * Base for Swing panels that edit one object of type T and report validation errors. Subclasses
 * show the object through setItem and write widget values back in majItem. addUpdateListenerFor
 * wires a widget so that each edit runs majItem and then fireStateChanged, which calls every
 * registered ChangeListener with a null event. Errors accumulate through setErreurMsg, which also
 * colours the offending component red, and isOk holds while no message is set.
 * setListenersActive(false) lets widgets change without running majItem or notifying.
 */
package fr.velvatec.util.ihm.propertybox;

import fr.velvatec.util.ihm.UpdateListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

/**
 * @param <T> type d'un objet
 * @noinspection SuspiciousMethodCalls
 */

public abstract class PropertyBox<T> extends Box {
    /**
     * Components marked by setErreurMsg; clearErreurMsg resets their colour and tooltip.
     */
    private final List<JComponent> fErrComp = new ArrayList<JComponent>();
    private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();
    protected T fItem;
    protected String fErreurMsg;
    /**
     * The three widget listeners are created on first request and then reused for every widget.
     */
    private ChangeListener fChangeListener;
    private UpdateListener fUpdateListener;
    private ItemListener fItemListener;
    private boolean fListenersActive = true;

    public PropertyBox() {
        super(BoxLayout.Y_AXIS);
    }

    public PropertyBox(T pItem) {
        this();
        setItem(pItem);
    }

    public final T getItem() {
        return fItem;
    }

    /**
     * T pItem est l'objet dont les données sont editées dans la property box.
     */
    public abstract void setItem(T pItem);

    /**
     * Mise a jour de l'objet dont les données sont présentées dans la box.
     */
    protected abstract void majItem();

    public abstract void setEnabled(boolean pEnabled);

    public void addChangeListener(ChangeListener pListener) {
        if (pListener != null) {
            fListeners.add(pListener);
        }
    }

    public void removeChangeListener(ChangeListener pListener) {
        if (pListener != null) {
            fListeners.remove(pListener);
        }
    }

    /**
     * A listener that adds or removes listeners on this box during notification makes the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public void fireStateChanged() {
        Iterator<ChangeListener> it = fListeners.iterator();
        while (it.hasNext()) {
            it.next().stateChanged(null);
        }
    }

    public String getErreurMsg() {
        return fErreurMsg;
    }

    /**
     * Messages are joined with newlines: "A" then "B" gives "A\nB". A null component only adds the
     * text.
     */
    public void setErreurMsg(JComponent pComp, String pErreurMsg) {
        if (fErreurMsg == null) {
            fErreurMsg = pErreurMsg;
        } else {
            fErreurMsg += "\n" + pErreurMsg;
        }
        if (pComp != null) {
            pComp.setForeground(Color.RED);
            pComp.setToolTipText(pErreurMsg);
            fErrComp.add(pComp);
        }
    }

    /**
     * Sets isOk back to true and restores every recorded component to black with an empty tooltip.
     */
    public void clearErreurMsg() {
        fErreurMsg = null;
        for (JComponent comp : fErrComp) {
            comp.setForeground(Color.BLACK);
            comp.setToolTipText("");
        }
    }

    public boolean isOk() {
        return fErreurMsg == null;
    }

    public void addUpdateListenerFor(Component pComponent) {
        // JTextField and JTextArea edits arrive through their documents, spinners and nested
        // PropertyBoxes through the change listener, and radio buttons, check boxes and
        // JComboBoxPlusDetail through the item listener. Any other type throws
        // IllegalArgumentException, and a null component fails at getClass with
        // NullPointerException.
        if (pComponent instanceof JTextField) {
            ((JTextField) pComponent).getDocument().addDocumentListener(getUpdateListener());
        } else if (pComponent instanceof JSpinner) {
            ((JSpinner) pComponent).addChangeListener(getChangeListener());
        } else if (pComponent instanceof JTextArea) {
            ((JTextArea) pComponent).getDocument().addDocumentListener(getUpdateListener());
        } else if (pComponent instanceof JRadioButton) {
            ((JRadioButton) pComponent).addItemListener(getItemListener());
        } else if (pComponent instanceof JComboBoxPlusDetail) {
            ((JComboBoxPlusDetail) pComponent).addItemListener(getItemListener());
        } else if (pComponent instanceof JCheckBox) {
            ((JCheckBox) pComponent).addItemListener(getItemListener());
        } else if (pComponent instanceof PropertyBox) {
            ((PropertyBox) pComponent).addChangeListener(getChangeListener());
        } else throw new IllegalArgumentException(pComponent.getClass() + " NON PREVU");
    }

    public UpdateListener getUpdateListener() {
        if (fUpdateListener == null) {
            fUpdateListener = new UpdateListener() {
                public void textUpdated(DocumentEvent pE) {
                    // While listeners are inactive, edits neither update the item nor notify.
                    if (!fListenersActive) {
                        return;
                    }
                    majItem();
                    fireStateChanged();
                }
            };
        }
        return fUpdateListener;
    }

    public ChangeListener getChangeListener() {
        if (fChangeListener == null) {
            fChangeListener = pChangeEvent -> {
                if (!fListenersActive) {
                    return;
                }
                majItem();
                fireStateChanged();
            };
        }
        return fChangeListener;
    }

    public ItemListener getItemListener() {
        if (fItemListener == null) {
            fItemListener = pItemEvent -> {
                if (!fListenersActive) {
                    return;
                }
                majItem();
                fireStateChanged();
            };
        }
        return fItemListener;
    }

    /**
     * Only subclasses can toggle this; it starts true.
     */
    protected void setListenersActive(boolean pListenersActive) {
        fListenersActive = pListenersActive;
    }

    /**
     * First recorded error component, or null when none has been marked.
     */
    public JComponent getErrComp() {
        return fErrComp.isEmpty() ? null : fErrComp.get(0);
    }
}
