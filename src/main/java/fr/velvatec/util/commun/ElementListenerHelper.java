package fr.velvatec.util.commun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gestion des listeners d'un élément, rangés par nom d'évènement.
 * Quand le helper est désactivé, seuls les listeners non désactivables sont prévenus.
 */
public class ElementListenerHelper
{
	private final Map<String, List<IElementListener>> fListeners = new HashMap<String, List<IElementListener>>();
	private boolean fActif = true;

	/**
	 * Crée un helper sans listener.
	 */
	public ElementListenerHelper()
	{
	}

	/**
	 * Ajoute un listener pour un nom d'évènement.
	 *
	 * @param pKey nom de l'évènement
	 * @param pListener listener à ajouter
	 */
	public synchronized void addElementListener(String pKey, IElementListener pListener)
	{
		List<IElementListener> liste = fListeners.get(pKey);
		if (liste == null)
		{
			liste = new ArrayList<IElementListener>();
			fListeners.put(pKey, liste);
		}
		// The same listener added twice is notified twice.
		liste.add(pListener);
	}

	/**
	 * Prévient les listeners de l'évènement, dans l'ordre d'ajout.
	 *
	 * @param pKey nom de l'évènement
	 * @param pValue valeur transmise aux listeners
	 */
	public void fireValueChanged(String pKey, Object pValue)
	{
		List<IElementListener> copie;
		boolean actif;
		// Listeners run outside the lock, so they may call back into this helper. The active flag
		// is read once, so a change made during notification applies from the next fire.
		synchronized (this)
		{
			List<IElementListener> liste = fListeners.get(pKey);
			if (liste == null)
				return;
			// A copy, since a listener may add listeners while it is notified.
			copie = new ArrayList<IElementListener>(liste);
			actif = fActif;
		}
		for (IElementListener listener : copie)
		{
			// Listeners that are not deactivatable are always notified.
			if (actif || !listener.desactivable())
				listener.valeurModifiee(pValue);
		}
	}

	/**
	 * Active ou désactive les listeners désactivables.
	 *
	 * @param pActive false pour ne plus prévenir les listeners désactivables
	 */
	public synchronized void active(boolean pActive)
	{
		fActif = pActive;
	}
}
