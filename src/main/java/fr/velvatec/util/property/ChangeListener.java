package fr.velvatec.util.property;

/**
 * Interface pour les listeners de changement d'une propriété
 *
 */
public interface ChangeListener<T>
{

    /**
     * Action à executer à la modification de la valeur d'une propriété
     * 
     * @param pEvent l'évenement
     */
    public void valueChanged(ChangeEvent<T> pEvent);

}
