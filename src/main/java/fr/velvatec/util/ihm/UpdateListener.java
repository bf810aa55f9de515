package fr.velvatec.util.ihm;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Adaptater pour DocumentListener.
 * La méthode textUpdated est appelée dès qu'un changement 
 * ou une insertion ou un effacement est détecté.
 */
public abstract class UpdateListener implements DocumentListener {

	/** N'appelle textUpdated que si actif. */
	private boolean fActive = true;

	@Override
	public final void changedUpdate( DocumentEvent pE)
	{
		// While inactive, every kind of document change is ignored; this allows the text to be set
		// programmatically without triggering textUpdated.
		if( isActive() )  {
			textUpdated( pE);
		}
	}

	@Override
	public final void insertUpdate( DocumentEvent pE)
	{
		if( isActive() )  {
			textUpdated( pE);
		}
	}

	@Override
	public final void removeUpdate( DocumentEvent pE)
	{
		if( isActive() )  {
			textUpdated( pE);
		}
	}

	public abstract void textUpdated( DocumentEvent pE);

	/** Booléen d'activation : si false, il n'est pas appelé.
	 * @return true si actif, sinon false.
	 */
	public boolean isActive() {
		return fActive;
	}
	
	/** Booléen d'activation : si false, il n'est pas appelé.
	 * @param pActive nouvel état d'activation.
	 */
	public void setActive( boolean pActive) {
		fActive = pActive;
	}

}
