/*
 * Holds one value and notifies registered change listeners whenever set replaces it with an
 * unequal value, passing the name and the old and new values. Listeners are kept in a hash set, so
 * a listener added twice is registered once and the call order is unspecified.
 */
package fr.velvatec.util.property;

import java.util.HashSet;
import java.util.Set;

public class Property<T>
{
    protected final Set<ChangeListener<T>> fListeners = new HashSet<ChangeListener<T>>();
    private final String fName;
    private T fValue;
    
    public Property(String pName)
    {
        fName = pName;
    }
    
    public T get()
    {
        return fValue;
    }
    
    public void set(T pValue)
    {
        // Setting null over null, or a value equal to the current one, returns early without
        // firing; going from null to non-null does fire.
        if (fValue == null)
        {
            if (pValue == null)
            {
                return;
            }
        }
        else if (fValue.equals(pValue))
        {
            return;
        }
        final T oldValue = fValue;
        fValue = pValue;
        fireValueChanged(new ChangeEvent<T>(fName, oldValue, pValue));
    }
    
    public void addChangeListener(ChangeListener<T> pListener)
    {
        if (pListener != null)
        {
            fListeners.add(pListener);
        }
    }
    
    public void removeChangeListener(ChangeListener<T> pListener)
    {
        fListeners.remove(pListener);
    }
    
    public void fireValueChanged(ChangeEvent<T> pEvent)
    {
        for (ChangeListener<T> listener : fListeners)
        {
            listener.valueChanged(pEvent);
        }
    }
    
    /**
     * Snapshot: later set calls don't change the returned object.
     */
    public ReadOnlyProperty<T> readOnlyProperty()
    {
        return new ReadOnlyProperty<T>(fValue);
    }
}
