package fr.velvatec.graphique;

import java.util.List;

/**
 * Permet de fabriquer une courbe composÈe de plusieurs autres courbes et de plusieurs types de dessins.
 * 
 */
public abstract class MultiCourbes extends Courbe {

	/** Les sÈries formant la courbe */
	protected List<Courbe> fCourbes;

		
	/**
	 * CrÈe une nouvelle multi-sÈries de points.
	 * 
	 * @param pNom nom de la sÈrie
	 * @param pXMin valeur en X pour le premier point
	 * @param pDX dÈcalage en X entre les points
	 */
	public MultiCourbes(final String pNom, final double pXMin, final double pDX) {
		super(pNom, pXMin, pDX);
	}

	/**
	 * Retourne les courbes composant la sÈrie.
	 * 
	 * @return la liste des courbes.
	 */
	public List<Courbe> getCourbes() {
		// The list is returned as is, and it is null until a subclass assigns it.
		return fCourbes;
	}
	
}
