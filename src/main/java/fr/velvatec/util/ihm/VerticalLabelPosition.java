package fr.velvatec.util.ihm;

/**
 *  Gère le positionnement vertical du dessin d'un graphic.
 */
public enum VerticalLabelPosition {

	/**
	 * Positionnée au-dessus de la chaîne.
	 */
	TOP,
	/**
	 * Positionnée au milieu de la chaîne.
	 */
	MIDDLE,
	/**
	 * Positionnée au-dessous de la chaîne.
	 */
	BOTTOM;
}
