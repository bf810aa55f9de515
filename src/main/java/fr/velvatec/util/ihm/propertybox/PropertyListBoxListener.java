package fr.velvatec.util.ihm.propertybox;

/**
 * Cette interface permet d'écouter les réponses de l'utilisateur à la fenêtre d'ajout/modification
 * de propriété.
 */
public interface PropertyListBoxListener<T> {
	/**
	 * Effectue l'ajout d'un élement et retourne l'élement ajouté.
	 * 
	 * @return l'élément ajouté
	 */
	T ajouter();

	/**
	 * Modifie l'élément spécifié et retourne l'élement modifié.
	 * 
	 * @return l'élément modifié
	 */
	T modifier( T pElement );

	/**
	 * Appelée lorsque le contenu de la liste a changé.
	 */
	void contentChanged();
}
