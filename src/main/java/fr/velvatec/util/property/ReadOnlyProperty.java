/*
 * Wraps a final value reference exposed only through get.
 */
package fr.velvatec.util.property;

public class ReadOnlyProperty<T>
{
    private final T fValue;
    
    public ReadOnlyProperty(T pValue)
    {
        fValue = pValue;
    }
    
    public T get()
    {
        return fValue;
    }
}
