package fr.velvatec.util.ihm;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Un composant de saisie de ligne facile.
 * Initialement juste un JTextField, avec le texte sélectionné
 * lors du focus.
 */
public class JTextFieldSel extends JTextField {

	/**
	 * Construit un champ de saisie.
	 */
  public JTextFieldSel( ) 
	{
		super();
		this.addFocusListener( new FocusAdapter() {
			@Override
			public void focusGained( FocusEvent pEvent)
			{
				// The whole text is selected on focus so that typing replaces the previous value.
				JTextFieldSel.this.setSelectionStart( 0);
				JTextFieldSel.this.setSelectionEnd( JTextFieldSel.this.getText().length());
			}
		});
	} 


	/**
	 * Construit un champ de saisie.
	 * @param pTexte texte par défaut.
	 */
  public JTextFieldSel( String pTexte) 
	{
		super(pTexte);
		this.addFocusListener( new FocusAdapter() {
			@Override
			public void focusGained( FocusEvent pEvent)
			{
				JTextFieldSel.this.setSelectionStart( 0);
				JTextFieldSel.this.setSelectionEnd( JTextFieldSel.this.getText().length());
			}
		});
	} 

	
	/**
	 * Ajoute un listener sur le Document associé à ce composant.
	 * @param pUpdateListener listener.
	 */
	public void addUpdateListener( UpdateListener pUpdateListener) 
	{
		// The listener is attached to the current Document; if the document is later replaced, it
		// stays on the old one.
		this.getDocument().addDocumentListener(pUpdateListener);
	}

	
	/**
	 * Supprime un listener sur le Document associé à ce composant.
	 * @param pUpdateListener listener.
	 */
	public void removeUpdateListener( UpdateListener pUpdateListener) 
	{
		this.getDocument().removeDocumentListener(pUpdateListener);
	}

}
