package fr.velvatec.graphique;

/**
 * Interface pour les objets activables.
 * 
 */
public interface Activable
{
	/**
	 * Methode définissant l'état actif ou non.<br>
	 * 
	 * 
	 * @param etat Etat actif ou non.
	 */
	void setActive(boolean etat);
}
