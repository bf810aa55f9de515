package fr.quanonor.karstmod.modele;

import fr.velvatec.util.commun.IElementListener;

/**
 * Défintion d'un élément non désactivable selon interface IElementListener
 */
public class ElementAdapterNonDesactivable implements IElementListener {

    /**
     * Final so subclasses can override valeurModifiee but cannot make the element deactivable.
     */
    @Override
    public final boolean desactivable() {

        return false;
    }

    @Override
    public void valeurModifiee( Object pValue ) {

        // implémentation vide
    }

}
