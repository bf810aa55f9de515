package fr.velvatec.graphique;

/**
 * Ce type ÈnumÈratif prÈsente les orientation possible pour un objet graphique.
 */
public enum Orientation {
    /**
     * The two possible orientations for a graphic element.
     */
    HORIZONTAL, VERTICAL
}
