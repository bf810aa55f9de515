package fr.velvatec.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Interface des éléments XML sauvegarder au chargement et à la sauvegarde de projet
 *
 */
public interface IXmlElement
{
	/**
	 * Génère le noeud XML de l'élément
	 * 
	 * @param pDocument le document pour la création des noeuds
	 * 
	 * @return l'élémeent DOM XML
	 */
	public Element getDomElement(Document pDocument);
	
	/**
	 * Initialise les propriétés de l'élement à partir de son noeud XML
	 * 
	 * @param pNode le noeud XML de l'élément
	 */
	public void setProperties(Node pNode);
}
