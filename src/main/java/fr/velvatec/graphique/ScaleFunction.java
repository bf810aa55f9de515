package fr.velvatec.graphique;

/**
 * Définit les fonctions de mise à l'échelle de type logarithmiques.
 */
public interface ScaleFunction {
    
    /**
     * Transforme une valeur donnée
     * @param pValeur
     * @return La valeur transformée
     */
    public double transform(double pValeur);
    
    /**
     * Inverse la fonction de transformation donnée à la classe : si y=f(x), cette méthode retourne x si on lui passe y en param.
     * @param pValeur
     * @return La valeur inversée
     */
    public double revert(double pValeur);
    
    /**
     * Calcule les valeurs du quadrillage de l'axe, pour l'intervalle imposé entre les valeurs du quadrillage.
     * @param pMin Valeur minimale de l'axe (non transformée)
     * @param pMax Valeur maximale de l'axe (non transformée)
     * @param pAxe L'axe pour lequel sont demandées les valeurs du quadrillage
     * @param pIntervalle Le pas (intervalle entre 2 lignes de quadrillage). S'il est NaN, il est calculé en fonction du nombre d'axes demandés.
     * @param pReference Valeur de référence : les lignes de quadrillage sont calculées de proche en proche à partir de cette valeur.
     * @return Les valeurs du quadrillage.
     */
    public double[] valeursQuadrillageIntervalle(double pMin, double pMax, Axe pAxe, double pIntervalle, double pReference);
    
    /**
     * Calcule les valeurs du quadrillage de l'axe, pour le nombre d'intervalles imposé.
     * @param pMin Valeur minimale de l'axe (transformée)
     * @param pMax Valeur maximale de l'axe (transformée)
     * @param pAxe L'axe pour lequel sont demandées les valeurs du quadrillage
     * @param pNombre Le nombre de lignes de quadrillage souhaité (sur cette base, cette méthode calcule le pas (l'intervalle entre 2 lignes de quadrillage). S'il est inférieur ou égal 0, le pas est calculé par la méthode "valeursQuadrillage", à partir de l'objet Axe.
     * @param pIntervalle Une valeur de référence : les lignes de quadrillage sont calculées de proche en proche à partir de cette valeur.
     * @return Les valeurs du quadrillage.
     */
    public double[] valeursQuadrillageNombre(double pMin, double pMax, Axe pAxe, double pIntervalle, int pNombre);

}
