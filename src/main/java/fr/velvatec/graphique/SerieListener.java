package fr.velvatec.graphique;

/**
 * Interface des écouteurs des séries de points. Notifie les changements exceptés le changement d'une valeur.
 *
 */
public interface SerieListener {

    /**
     * La série a été renommée
     * @param pSerie
     */
    public void serieRenamed(Serie pSerie);
    
    /**
     * La série a changé de couleur
     * @param pSerie
     */
    public void serieColorChanged(Serie pSerie);
    
    /**
     * La série a changé de visibilité
     * @param pSerie
     */
    public void serieVisibilityChanged(Serie pSerie);

}
