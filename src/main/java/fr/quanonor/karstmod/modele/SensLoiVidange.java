/*
 * Sets the direction in which a drainage law applies, out, back or both.
 */
package fr.quanonor.karstmod.modele;

public enum SensLoiVidange {

	ALLER,

	RETOUR,

	ALLER_RETOUR;
}
