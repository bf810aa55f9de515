/*
 * Parses attribute text to Double through Utilitaire.parseDouble, rethrowing a
 * NumberFormatException as an XmlFormatException that quotes the offending text.
 */
package fr.velvatec.util.xml;

import fr.velvatec.util.commun.Utilitaire;

/**
 * Attribut de type double
 *
 */
public class AttributDouble extends AttributType<Double>
{

	public AttributDouble()
	{}

	@Override
	public Double parseValue(String pValue) throws XmlFormatException
	{
		try
		{
			return Utilitaire.parseDouble(pValue);
		}
		catch (NumberFormatException ex)
		{
			throw new XmlFormatException("Valeur décimale incorrecte (" + pValue + ")");
		}
	}

}
