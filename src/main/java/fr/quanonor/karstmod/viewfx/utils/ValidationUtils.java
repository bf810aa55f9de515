/*
 * Static helpers for text fields. They mark and unmark fields with the "error-field" style class
 * and an error tooltip, check that fields are filled in, and parse numbers to null instead of
 * throwing.
 */
package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

public class ValidationUtils {
	/**
	 * This also removes a tooltip set by setTooltipText.
	 */
	public static void clearError(TextField pTextField) {
		pTextField.getStyleClass().remove("error-field");
		pTextField.setTooltip(null);
	}
	/**
	 * The style class is added only once. Each further message is appended to the tooltip on a new
	 * line.
	 */
	public static void addError(TextField pTextField, String pMessage) {
		if (!pTextField.getStyleClass().contains("error-field")) {
			pTextField.getStyleClass().add("error-field");
		}
		if (pTextField.getTooltip() == null) {
			pTextField.setTooltip(new Tooltip(pMessage));
		} else {
			pTextField.getTooltip().setText(pTextField.getTooltip().getText() + "\n" + pMessage);
		}
	}
	/**
	 * Returns true when no fields are passed. Whitespace-only text counts as not set.
	 */
	public static boolean isSet(TextField... pFields) {
		for (TextField textField : pFields) {
			if (textField.getText() == null || textField.getText().trim().length() == 0) {
				return false;
			}
		}
		return true;
	}
	
	public static void setTooltipText(TextField pTextField, String pText) {
		if (pTextField.getTooltip() == null) {
			pTextField.setTooltip(new Tooltip(pText));
		} else {
			pTextField.getTooltip().setText(pText);
		}	
	}
	/**
	 * A comma is read as the decimal point. Null or invalid text returns null.
	 */
	public static Double parseDoubleNull(String pText) {
		try {
			return Double.parseDouble(pText.replace(',', '.'));
		} catch (Exception ex) {
			return null;
		}
	}
	/**
	 * Null or invalid text, commas included, returns null.
	 */
	public static Integer parseIntNull(String pText) {
		try {
			return Integer.parseInt(pText);
		} catch (Exception ex) {
			return null;
		}
	}
}
