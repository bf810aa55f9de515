package fr.velvatec.util.xml;

/**
 * Exception de xml mal formé
 *
 */
public class XmlFormatException extends Exception
{
	/**
	 * No message; prefer the String constructor so the error says what was wrong.
	 */
	public XmlFormatException()
	{

	}

	/**
	 * Constructeur
	 * 
	 * @param pMessage le message d'erreur
	 */
	public XmlFormatException(String pMessage)
	{
		super(pMessage);
	}
	
	
}
