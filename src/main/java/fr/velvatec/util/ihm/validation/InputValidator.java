package fr.velvatec.util.ihm.validation;

/**
 * Turns a string entered by the user into a validation result.
 */
public interface InputValidator {

	/**
	 * Retourne l'objet de validation associé à la chaîne de caractères spécifiée
	 * @param pValue
	 * @return l'objet de validation associé à la chaîne de caractères spécifiée
	 */
	public ValidationResult getValidationResult(String pValue);

}
