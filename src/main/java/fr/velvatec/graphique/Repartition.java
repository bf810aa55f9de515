package fr.velvatec.graphique;

/**
 * Mode de répartition des lignes de la grille.
 */
public enum Repartition
{
	/**
	 * Définit par l'intervalle entre les lignes.
	 */
	INTERVALLE,
	
	/**
	 * Nombre de lignes.
	 */
	NOMBRE,
	
	/**
	 * Positions.
	 */
	POSITIONS,
	
	/**
	 * Liée à la répartition des graduations.
	 */
	LIE;
}
