package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.flow.Flow;

/**
 * Interface d'un élément source d'un ou plusieurs flux
 */
public interface ISource extends IElement {

    /** Ajout du flux de sortie associé à la source
     * 
     * @param pFlux le flux emis par cette source
     */
    void addOutputFlow( Flow pFlux );
}
