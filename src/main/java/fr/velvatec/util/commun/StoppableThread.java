package fr.velvatec.util.commun;

/**
 * 
 * Thread 'stoppable'.
 *
 */
public class StoppableThread extends Thread
{
	/** Constante etat arrete. */
	public static final int ARRETEE  = 0;
	/** Constante etat en cours. */
	public static final int EN_COURS = 1;

	/**
	 * Only records the requested state; nothing here makes the run loop stop. The Runnable is
	 * expected to poll getEtat().
	 */
	private int             etat     = ARRETEE;

	/**
	 * Constructeur.
	 *
	 * @param r
	 */
	public StoppableThread (final Runnable r)
	{
		super(r);
	}

	public synchronized int getEtat ()
	{
		return this.etat;
	}

	/**
	 * Demarrage du thread.
	 */
	public synchronized void demarre ()
	{
		// start() throws IllegalThreadStateException on a second call, so the state is never set
		// to EN_COURS twice.
		start();
		this.etat = EN_COURS;
	}

	/**
	 * Arret du thread.
	 */
	public synchronized void arrete ()
	{
		this.etat = ARRETEE;
	}
}
