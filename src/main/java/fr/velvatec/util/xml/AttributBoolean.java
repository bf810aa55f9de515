/*
 * Parses text to Boolean: only case-insensitive "true" gives true, anything else false.
 */
package fr.velvatec.util.xml;

/**
 * Attribut de type boolean
 *
 */
public class AttributBoolean extends AttributType<Boolean>
{

    @Override
    public Boolean parseValue(String pValue)
    {
        return Boolean.valueOf(pValue);
    }

}
