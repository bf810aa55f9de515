/*
 * Callbacks from a drawing panel for series added, removed or renamed, and for property changes.
 */
package fr.velvatec.graphique;

/**
 * Gestion des évènements utiles du JDessinGraphique.
 *
 */
public interface DessinListener {

	public void serieAdded(JDessinGraphique d, Serie s);

	public void serieRemoved(JDessinGraphique d, Serie s);

	public void serieRenamed(JDessinGraphique d, Serie s);

	public void propertiesChanged(JDessinGraphique d);

}
