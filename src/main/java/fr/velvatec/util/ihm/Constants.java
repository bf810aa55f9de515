package fr.velvatec.util.ihm;

/** quelques constantes */
public class Constants {

    /** le retrait a gauche des composants */
	public static final int RETRAIT_GAUCHE = 10;
	/** le delta du rectangle */
	public static final int ESPACEMENT_VERTICAL = 3;

}
