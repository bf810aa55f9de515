package fr.velvatec.util.log;

/**
 * Interface pour les listeners de logs
 *
 */
public interface LogListener
{
	/**
	 * 
	 * @param pLevel le niveau du message de log
	 * @param pMessage le message de log
	 */
	public void log(Level pLevel, String pMessage);
}
