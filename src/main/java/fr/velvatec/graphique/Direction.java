package fr.velvatec.graphique;

/**
 * Liste les directions possibles pour un répere ou une série.
 *
 */
public enum Direction {
	/**
	 * Two values only. Any switch on this enum covers both cases.
	 */
	HORIZONTALE, VERTICALE;
}
