package fr.velvatec.graphique;

/**
 * enum utilise pour elaborer le stype de positionnement des graduations par rapport
 * aux axes
 *
 */
public enum PositionGraduation {

	/**
	 * positionne les graduations a l'exterieur du cadre de dessin.
	 *  c'est a dire pres des bord du panel
	 */
	OUT_DRAW_CANVAS,
	
	/**
	 * positionne les graduations de maniere a ce qu'elle soient pres de l'axe
	 * considere (criche a gauche pour les ordonnees et ascendante sous l'axe
	 * des abscisses. 
	 */
	NEAR_AXIS
}
