package fr.velvatec.util.ihm.validation;

public class IntegerValidator implements InputValidator {

	/**
	 * Instancie le validateur.<br>
	 * Ce validateur peut garantir que la string donnée est un entier
	 */
	public IntegerValidator() {
		fMinValue = Integer.MIN_VALUE;
		fMaxValue = Integer.MAX_VALUE;
	}

	/**
	 * Instancie le validateur.<br>
	 * Ce validateur peut garantir que la string donnée est un entier supérieur ou
	 * égal à la valeur minimale spécifiée
	 */
	public IntegerValidator(int pMinValue) {
		fMinValue = pMinValue;
		fMaxValue = Integer.MAX_VALUE;
	}

	/**
	 * Instancie le validateur.<br>
	 * Ce validateur peut garantir que la string donnée est un entier compris entre
	 * les valeurs minimale et maximale spécifiées
	 */
	public IntegerValidator(int pMinValue, int pMaxValue) {
		fMinValue = pMinValue;
		fMaxValue = pMaxValue;
	}

	@Override
	public ValidationResult getValidationResult(String pValue) {
		try {
			// Non-numeric text, null and values outside int range all raise NumberFormatException
			// and end up in the same error path.
			int lVal = Integer.parseInt(pValue);
			// Both bounds are inclusive; being out of range is routed into the parse-error
			// handling so only one message is built.
			if (lVal < fMinValue || lVal > fMaxValue)
				throw new NumberFormatException();
		} catch (NumberFormatException ex) {
			String lMessage;
			// A bound left at the int extreme counts as unbounded, so its number is left out of
			// the message, e.g. min 0 alone gives "supérieure ou égale à 0".
			if (fMinValue == Integer.MIN_VALUE && fMaxValue == Integer.MAX_VALUE)
				lMessage = "doit contenir une valeur entière";
			else if (fMinValue == Integer.MIN_VALUE)
				lMessage = "doit contenir une valeur entière inférieure ou égale à " + fMaxValue;
			else if (fMaxValue == Integer.MAX_VALUE)
				lMessage = "doit contenir une valeur entière supérieure ou égale à " + fMinValue;
			else
				lMessage = "doit contenir une valeur entière comprise entre " + fMinValue + " et "
						+ fMaxValue + " inclus";
			return new ValidationResult(ValidationState.ERROR, lMessage);
		}
		return new ValidationResult(ValidationState.OK);
	}

	private final int fMinValue;
	private final int fMaxValue;
}
