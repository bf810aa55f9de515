package fr.velvatec.util.ihm;

/**
 * position de la legende.
 * 
 * 
 */
public enum HorizontalLabelPosition {
    /** a gauche */
    LEFT,
    /** centree */
    CENTER,
    /** a droite */
    RIGHT;
}
