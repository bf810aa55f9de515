/*
 * Listener whose three series handlers do nothing, so subclasses override only those they need.
 */
package fr.velvatec.graphique;

public class SerieAdapter implements SerieListener {

    @Override
    public void serieRenamed(Serie pSerie) {
    }

    @Override
    public void serieColorChanged(Serie pSerie) {
    }

    @Override
    public void serieVisibilityChanged(Serie pSerie) {
    }

}
