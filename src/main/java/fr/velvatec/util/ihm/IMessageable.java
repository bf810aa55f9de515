package fr.velvatec.util.ihm;

/**
 * interface devant gerer les differents messages susceptible d'etre affiches dans le gui.
 *
 *
 */
public interface IMessageable {

	/**
	 * affiche un message.
	 *
	 * @param pMessage
	 *            le message a afficher dans le gui
	 */
	public void message(final String pMessage);

}
