package fr.velvatec.graphique;

/**
 * position d'une barre d'histogramme par rapport a sa valeur
 * 
 * 
 */
public enum PositionBarreHistogramme {

	/**
	 * Steps and bars extend to the right of the value.
	 */
	DROITE,
	/**
	 * Steps and bars extend to the left of the value.
	 */
	GAUCHE;

}
