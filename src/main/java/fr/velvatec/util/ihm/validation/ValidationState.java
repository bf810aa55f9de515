/*
 * Validation states, each with a display color: black for NONE and OK, red and orange otherwise.
 */
package fr.velvatec.util.ihm.validation;

import java.awt.Color;

public enum ValidationState {

	NONE(Color.BLACK), OK(Color.BLACK), ERROR(Color.RED), WARNING(Color.ORANGE);

	private final Color fColor;

	private ValidationState(Color pColor) {
		fColor = pColor;
	}

	public Color getColor() {
		return fColor;
	}
}
