/*
 * Parses attribute text to Integer through Utilitaire.parseInt, rethrowing a NumberFormatException
 * as an XmlFormatException that quotes the offending text.
 */
package fr.velvatec.util.xml;

import fr.velvatec.util.commun.Utilitaire;

/**
 * Attribut de type int
 *
 */
public class AttributInt extends AttributType<Integer>
{
	public AttributInt()
	{}

	@Override
	public Integer parseValue(String pValue) throws XmlFormatException
	{
		try
		{
			return Utilitaire.parseInt(pValue);
		}
		catch (NumberFormatException ex)
		{
			throw new XmlFormatException("Valeur entière incorrecte (" + pValue + ")");
		}
	}

}
