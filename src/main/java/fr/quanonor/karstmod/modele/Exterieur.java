package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IChild;

/**
 * Elément extérieur (entrée de pluie, ou exutoire)
 */
public class Exterieur extends AbstractElement implements ICible, ISource {

    /**
     * Uses "ext" as property name, so its saved keys read "<prefix>ext.selected".
     */
    public Exterieur() {
        // pas d'élement nommé
        super( "", "", "ext" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Repeats the selection already set by the super constructor; it changes nothing and fires
        // no event.
        setSelected( true );
    }

    public Exterieur( String pName ) {

        super( pName, pName, pName );
        setSelected( true );
    }

    @Override
    public String getToolTipText() {

        return null;
    }

    /**
     * Overridden without calling super because an exterior element holds no parameters.
     */
    @Override
    public void raz() {
        // Pas de paramètres
    }

    @Override
    public void addOutputFlow( Flow pFlux ) {
        // Pas de sorties
    }

    /**
     * Inputs and outputs are dropped, so an exterior end never tracks its flows.
     */
    @Override
    public void addInput( IChild pInput ) {
        // Pas d'entrées
    }

}
