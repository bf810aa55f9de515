package fr.velvatec.util.xml;

/**
 * Exception pouvant intervenir lors du traitement des fichiers xml
 *
 */
public class XmlException extends RuntimeException
{

	/**
	 * Unchecked, unlike XmlFormatException, so it can cross methods that declare no exceptions.
	 */
	public XmlException(Throwable pCause)
	{
		super(pCause);
	}
	
	public XmlException(String pMessage)
	{
		super(pMessage);
	}
	
}
