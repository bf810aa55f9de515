/*
 * Holds one shared JavaFX property of BaseUnit, starting at DAY, reached through getInstance.
 * getBase and setBase read and write that property, so listeners attached via baseProperty see
 * every change made through the setter.
 */
package fr.quanonor.karstmod.modele;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class Unit
{
    public static final String PROPERTY_BASE = "Base";

    private static Unit instance = new Unit(BaseUnit.DAY);

    private final ObjectProperty<BaseUnit> fBaseProperty;

    private Unit(BaseUnit pBase)
    {
        this.fBaseProperty = new SimpleObjectProperty<BaseUnit>(pBase);
    }

    public static Unit getInstance()
    {
        return Unit.instance;
    }

    public BaseUnit getBase()
    {
        return fBaseProperty.get();
    }

    public void setBase(BaseUnit pBase)
    {
        fBaseProperty.set(pBase);
    }

    public ObjectProperty<BaseUnit> baseProperty()
    {
        return fBaseProperty;
    }

}
