package fr.velvatec.graphique;

/**
 * Interface permettant de rendre un objet "occupé".<br>
 * Par exemple, lorsqu'un graphique effectue des opérations de recalcul de son
 * affichage, ce dernier passe à l'état "Busy", puis repasse à l'état "Ready"
 * lorsque les opérations de recalcul sont terminées.
 */
public interface Busyable {

	/**
	 * Passe l'objet à l'état "Busy".
	 *
	 * @param pMessage : message associé à l'état "Busy"
	 */
	void setBusy(String pMessage);

	/**
	 * Passe l'objet à l'état "Ready".
	 */
	void setReady();

}
