package fr.velvatec.graphique;

/**
 * Simple enum indiquant la position de l'axe horizontal sur le panel
 *
 */
public enum PositionAxeH implements IPositionAxe {

	/**
	 * haut du panel
	 */
	HAUT,
	/**
	 * bas du panel
	 */
	BAS,
	/**
	 * origine des abscisses (les deux axes horizontaux et verticaux se crois)
	 */
	ORIGINE
}
