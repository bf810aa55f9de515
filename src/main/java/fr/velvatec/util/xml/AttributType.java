package fr.velvatec.util.xml;

/**
 * Type d'attribut
 *
 */
public abstract class AttributType<T>
{

	/**
	 * Extrait la valeur à partir de la chaine de caractères
	 * 
	 * @param pValue la valeur sous forme de chaine de caractères
	 * 
	 * @return la valeur formatée
	 * @throws XmlFormatException en cas d'erreur 
	 */
	public abstract T parseValue(String pValue) throws XmlFormatException;

}
