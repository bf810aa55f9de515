package fr.velvatec.util.property;

/**
 * Evenement de modification d'une propriété
 *
 */
public class ChangeEvent<T>
{
    /**
     * The event is immutable; old and new values may be null.
     */
    private final T fOldValue;
    private final T fNewValue;
    private final String fName;
    
    /**
     * Constructeur d'un évenement de changement de valeur
     * 
     * @param pName le nom de l'attribut modifié
     * @param pOldValue l'ancienne valeur
     * @param pNewValue la nouvelle valeur
     */
    public ChangeEvent(String pName, T pOldValue, T pNewValue)
    {
        // The name is stored as given, and null is accepted.
        fName = pName;
        fOldValue = pOldValue;
        fNewValue = pNewValue;
    }
    
    public T getOldValue()
    {
        return fOldValue;
    }
    
    public T getNewValue()
    {
        return fNewValue;
    }

    /**
     * 
     * @return le nom de l'attribut modifié
     */
    public String getName()
    {
        return fName;
    }
}
