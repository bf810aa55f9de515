package fr.velvatec.graphique;

/**
 * Outil pour la vérification de la possibilité de l'atribution d'un espace vital à une série selon les normes du graphique.
 */
public interface MinSpaceVerifier {
    
    /**
     * Calcule l'espace disponible pour une série afin de s'exprimer.
     * 
     * @param pValeur valeur de la série
     * @param pAxe Axe à vérifier
     * @return l'espace disponible
     */
    public double space(double pValeur, Axe pAxe);
        
}
