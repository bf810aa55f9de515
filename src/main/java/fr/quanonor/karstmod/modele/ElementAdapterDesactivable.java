package fr.quanonor.karstmod.modele;

import fr.velvatec.util.commun.IElementListener;

/**
 * Défintion d'un élément désactivable selon interface IElementListener
 */
public class ElementAdapterDesactivable implements IElementListener {

    /**
     * Final so subclasses can override valeurModifiee but cannot make the element non-deactivable.
     */
    @Override
    public final boolean desactivable() {

        return true;
    }

    @Override
    public void valeurModifiee( Object pValue ) {

        // implémentation vide
    }

}
