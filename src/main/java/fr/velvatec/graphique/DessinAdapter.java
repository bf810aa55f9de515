package fr.velvatec.graphique;

/**
 * Classe mère de tous les adapateurs de comportement des dessins graphiques.
 * 
 */
public class DessinAdapter implements DessinListener {


	@Override
	public void serieAdded(JDessinGraphique source, Serie serie) {
	}

	@Override
	public void serieRemoved(JDessinGraphique source, Serie serie) {
	}

	@Override
	public void serieRenamed(JDessinGraphique graphique, Serie s) {
	}

	@Override
	public void propertiesChanged(JDessinGraphique graphique) {
	}

}
