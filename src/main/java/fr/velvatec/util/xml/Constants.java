package fr.velvatec.util.xml;

/**
 * Constantes génériques sur le XML
 *
 */
public class Constants
{
	// caractéristiques des noeuds XML
	/**Identifiant des éléments*/
	public static final String DOM_ID = "id";
}
