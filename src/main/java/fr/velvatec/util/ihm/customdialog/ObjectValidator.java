/*
 * Checks typed dialog text, returning the value or null to reject it.
 */
package fr.velvatec.util.ihm.customdialog;

public interface ObjectValidator<T> {
    T validate(CustomDialog<T> pDialog, String pText);
}
