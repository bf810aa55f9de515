package fr.velvatec.util.ihm.validation;

import java.awt.Component;
import java.util.Map;

/**
 * Interface représentant l'état de validité d'un panneau.<br>
 * Un panneau Swing valide doit pouvoir communiquer son état par cette
 * interface, par exemple si les données présentes sont valides, et si ce n'est
 * pas le cas, des messages expliquant les erreurs .
 * 
 */
public interface IValidable {
	/**
	 * Envoie la map des erreurs de validation de l'objet.<br>
	 * La map des erreurs contient les composants hautement spécialisés (le contenu
	 * de textFields, par exemple) qui ne sont pas valides, associés à leur message
	 * d'erreur. La validité de l'objet devrait être implémentée dans cette méthode,
	 * et peut donc être déterminée par la taille de la map retournée.<br>
	 * Etant donné que les messages d'erreur peuvent être modifiés sur l'interface
	 * utilisateur, il est fortement conseillé de ne pas implémenter cette map comme
	 * un champ de la classe et de la construire seulement lors de l'appel à la
	 * méthode, en fonction de la validité trouvée dans les composants de l'interface
	 * utilisateur.
	 * 
	 * @return map contenant les erreurs de validation :
	 *         <code>Map&lt;Composant d'entrée invalide, message d'erreur&gt;</code>
	 */
	Map<Component, ValidationResult> getValidationResults();
}
