package fr.quanonor.karstmod.modele;

/**
 * Enumération pour les différentes dimensions des paramètres
 */
public enum Dimension {
    /**
     * Temps
     */
    TIME,
    /**
     * Hauteur
     */
    HEIGHT,
    /**
     * Débit spécifique
     */
    K,
    /**
     * Sans dimension (porosité par exemple)
     */
    NONE,
    /**
     * Surface
     */
    AREA,
    /**
     * Evapotranspiration
     */
    ET,
    /**
     * Pluviométrie
     */
    RAINFALL,
    /**
     * Débit
     */
    DISCHARGE,

    /**
     * Paramètre de distribution
     */
    P,
    /**
     * Débit aquifère
     */
    INTERNAL_DISCHARGE,
    /**
     * Charge piézométrique
     */
    PIEZO, ;

}
