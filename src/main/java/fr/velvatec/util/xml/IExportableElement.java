package fr.velvatec.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface pour les éléments pouvant être exportés au format XML le temps
 * d'une opération ponctuelle
 *
 */
public interface IExportableElement
{
	/**
	 * Génère un noeud exportable
	 * 
	 * @param pDocument	le document pour la création des noeuds
	 * 
	 * @return l'élement DOM XML
	 * @throws Exception lors du traitement
	 */
	public Element getExportableElement(Document pDocument) throws Exception;
}
