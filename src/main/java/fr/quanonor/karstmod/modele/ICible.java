package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.IChild;

/**
 * Interface déclarant la cible d'un ou plusieurs flux
 */
public interface ICible extends IElement {

    /**
     * Ajout d'un flux entrant
     *
     * @param pInput
     *            le flux entrant
     */
    void addInput( IChild pInput );
}
