package fr.velvatec.graphique;

import fr.velvatec.util.commun.Plage;

/**
 * Cette classe permet la création d'un objet plage (intervalle d'index). A un
 * index courant et une taille d'intervalle sont associés un indice de départ et
 * un indice de fin. Ces indices peuvent évoluer si l'indice courant évolue. La
 * classe est utilisée pour le traçage optimisé des séries en fonction du
 * déplacement courant.
 *
 */
public class ConfigPlage {

	/**
	 * The range is [max(courant, min), min(courant + taille, max)]. For example, min 0, max 100,
	 * taille 20 and courant 90 give 90..100.
	 */
	private int fIndiceMin;
	private int fIndiceMax;
	private int fTaille;
	private Plage fPlage;
	private int fIndiceCourant;

	public ConfigPlage(int pIndiceMin, int pIndiceMax, int pTaille, int pIndiceCourant) {
		fIndiceMin = pIndiceMin;
		fIndiceMax = pIndiceMax;
		fTaille = pTaille;
		fIndiceCourant = pIndiceCourant;
		majPlage();
	}

	/**
	 * The argument is unused; this only rebuilds the range from the current fields.
	 */
	public void setIndiceDepart(int pIndiceDepart) {
		majPlage();
	}

	/**
	 * Nothing keeps the start at or below the end. If courant is above max, the start exceeds the
	 * end.
	 */
	private void majPlage() {
		fPlage = new Plage(Math.max(fIndiceCourant, fIndiceMin),
				Math.min(fIndiceCourant + fTaille, fIndiceMax));
	}

	public Plage getPlage() {
		return fPlage;
	}

	public void setIndiceCourant(int pIndiceCourant) {
		fIndiceCourant = pIndiceCourant;
		majPlage();
	}

	public void setIndiceMin(int pIndiceMin) {
		fIndiceMin = pIndiceMin;
		majPlage();
	}

	public void setIndiceMax(int pIndiceMax) {
		fIndiceMax = pIndiceMax;
		majPlage();
	}

	public void setTaille(int pTaille) {
		fTaille = pTaille;
		majPlage();
	}
}
