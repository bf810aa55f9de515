package fr.velvatec.util.log;

/**
 * Journal (singleton) des messages de l'application, écrits sur la sortie d'erreur.
 *
 */
public class Log
{
	/**
	 * Created eagerly at class load, so getInstance needs no locking.
	 */
	private static final Log instance = new Log();

	/**
	 * Crée le journal.
	 */
	private Log()
	{
	}

	/**
	 * @return l'instance unique du journal
	 */
	public static Log getInstance()
	{
		return instance;
	}

	/**
	 * Journalise un avertissement.
	 *
	 * @param pMessage le message
	 */
	public void warn(String pMessage)
	{
		log(Level.WARN, pMessage);
	}

	/**
	 * Journalise un message.
	 *
	 * @param pLevel le niveau du message
	 * @param pMessage le message
	 */
	public synchronized void log(Level pLevel, String pMessage)
	{
		// Synchronized on the single instance, so concurrent calls print whole lines in turn.
		System.err.println(pLevel + " : " + pMessage);
	}
}
