package fr.velvatec.graphique;

/**
 * simple enum pour le positinnement de l'axe sur le panel
 *
 */
public enum PositionAxeV implements IPositionAxe{
	/**
	 * positionne a doite
	 */
	DROITE,
	/**
	 * positionne a gauche
	 */
	GAUCHE,
	/**
	 * positionne a l'axe des ordonnees pour les abscisses a 0
	 */
	ORIGINE

}
