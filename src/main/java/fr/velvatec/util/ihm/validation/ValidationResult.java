/*
 * Immutable pair of a ValidationState and an optional message. The message is null when none is
 * given, and the no-argument constructor gives state NONE.
 */
package fr.velvatec.util.ihm.validation;

public class ValidationResult {
	// CHAMPS
	private final String fMessage;
	private final ValidationState fValidationState;

	public ValidationResult(ValidationState pValidationState, String pMessage) {
		fMessage = pMessage;
		fValidationState = pValidationState;
	}

	public ValidationResult(ValidationState pValidationState) {
		fValidationState = pValidationState;
		fMessage = null;
	}

	public ValidationResult() {
		this(ValidationState.NONE);
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return fMessage;
	}

	/**
	 * @return the validationState
	 */
	public ValidationState getState() {
		return fValidationState;
	}
}
