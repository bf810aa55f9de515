package fr.velvatec.util.commun;

/**
 * Listener d'un élément, prévenu lorsqu'une valeur de l'élément est modifiée.
 */
public interface IElementListener
{
	/**
	 * Appelée lorsque la valeur est modifiée.
	 *
	 * @param pValue la nouvelle valeur (souvent l'élément source lui-même)
	 */
	public void valeurModifiee(Object pValue);

	/**
	 * @return true si ce listener peut être désactivé par ElementListenerHelper.active(false)
	 */
	public boolean desactivable();
}
