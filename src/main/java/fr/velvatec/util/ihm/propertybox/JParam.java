package fr.velvatec.util.ihm.propertybox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.event.ChangeListener;

/**
 * Une JParam affiche les éléments graphiques pour éditer un paramètre et notifie ses
 * auditeurs des changements de paramètre (appel de la méthode {@link #fireStateChanged()}).
 */
public abstract class JParam extends Box {
    /**
     * Listeners run in insertion order; adding the same listener twice makes it notified twice.
     */
    private final List<ChangeListener> fListeners = new ArrayList<ChangeListener>();

    public JParam() {
        super(BoxLayout.Y_AXIS);
    }

    /**
     * Renvoie le message d'erreur associé au paramètre affiché par la JParam.
     *
     * @return message d'erreur, renvoie null si pas d'erreur.
     */
    abstract public String getMessageErreur();

    /**
     * Ajoute un auditeur à la JParam
     *
     * @param pListener auditeur
     */
    public void addChangeListener(ChangeListener pListener) {
        // Null listeners are ignored, so fireStateChanged never has to check for them.
        if (pListener != null) {
            fListeners.add(pListener);
        }
    }

    /**
     * Supprime un auditeur à la JParam
     *
     * @param pListener auditeur
     */
    public void removeChangeListener(ChangeListener pListener) {
        if (pListener != null) {
            fListeners.remove(pListener);
        }
    }

    /**
     * Notifie les auditeurs d'un changement de valeur d'un paramètre
     */
    public void fireStateChanged() {
        Iterator<ChangeListener> it = fListeners.iterator();
        while (it.hasNext()) {
            // The event passed is null; listeners only learn that something changed.
            it.next().stateChanged(null);
        }
    }
}
