package fr.velvatec.graphique;

/**
 * Classe qui mémorise les valeurs de marges du tracé graphique.
 */
public class Marges {
    
    /** Marge haute */
    private final double fHaut;
    
    /** Marge droite */
    private final double fDroite;
    
    /** Marge basse */
    private final double fBas;
    
    /** Marge gauche */
    private final double fGauche;
    
    /**
     * Crée des marges.
     * 
     * @param pHaut marge haute
     * @param pDroite marge droite
     * @param pBas marge basse
     * @param pGauche marge gauche
     */
    public Marges(final double pHaut, final double pDroite, final double pBas, final double pGauche) {
        // Values are stored as given, with no sign or range check.
        fHaut = pHaut;
        fDroite = pDroite;
        fBas = pBas;
        fGauche = pGauche;
    }
    
    /**
     * @return la marge haute
     */
    public double getHaut() {
        return fHaut;
    }

    /**
     * @return la marge droite
     */
    public double getDroite() {
        return fDroite;
    }

    /**
     * @return la marge basse
     */
    public double getBas() {
        return fBas;
    }

    /**
     * @return la marge gauche
     */
    public double getGauche() {
        return fGauche;
    }
}
