package fr.velvatec.util.ihm.propertybox;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory to get property panels.
 */
public class PropertyBoxFactory {
    /**
     * Lazily created singleton shared by every combo box and ListItem.
     */
    private static PropertyBoxFactory instance = null;
    private final Map<Class<?>, PropertyBox<?>> fMap;

    private PropertyBoxFactory() {
        fMap = new HashMap<>(3);
    }

    /**
     * @return the unic instance of the factory
     */
    public static synchronized PropertyBoxFactory getInstance() {
        if (instance == null) {
            instance = new PropertyBoxFactory();
        }
        return instance;
    }

    /**
     * Registers a PropertyBox for a given class. If anoter PropertyBox yet exists for this class, it is replaced.
     *
     * @param pClasse   instance of the class
     * @param pProperty PropertyBox associated to this instance
     */
    public void register(Class<?> pClasse, PropertyBox<?> pProperty) {
        // The map holds one box per class; a later registration replaces the earlier one for every
        // ListItem created afterwards.
        fMap.put(pClasse, pProperty);
    }

    /**
     * @param pClasse class to get associated PropertyBox
     * @return the registered PropertyBox; null if none was registered for this class
     */
    public PropertyBox<?> getPropertyBox(Class<?> pClasse) {
        // Lookup is by exact class; a subclass without its own registration gets null.
        return fMap.get(pClasse);
    }
}
