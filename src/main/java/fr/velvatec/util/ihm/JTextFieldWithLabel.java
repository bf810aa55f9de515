package fr.velvatec.util.ihm;

import fr.velvatec.util.ihm.validation.IValidable;
import fr.velvatec.util.ihm.validation.InputValidator;
import fr.velvatec.util.ihm.validation.ValidationListener;
import fr.velvatec.util.ihm.validation.ValidationResult;
import fr.velvatec.util.ihm.validation.ValidationState;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * Label + JTextField cote à cote.
 * Possibilité d'associer 1 validateur au champ.
 * Dès que le champ est mis à jour, les listeners sont avertis.
 */
public class JTextFieldWithLabel extends Box implements IValidable {

	private final JTextFieldSel fSle;
	private final JLabel        fLib;
	private final Set<ValidationListener> fValidationListener;
	private InputValidator fValidator;
	private ValidationResult fValidationResult;

	/**
	 * Construit un champ complet.
	 */
	public JTextFieldWithLabel( String pLibelle
	                          , String pTexte
	                          , InputValidator pValidator
		                        )
	{
		// The label text always gets a " : " suffix, for example "Nom" becomes "Nom : ".
		super( BoxLayout.X_AXIS);
		fSle = Utils.createTextFieldSel( pTexte);
		fLib = Utils.createLabel(pLibelle + " : "); //$NON-NLS-1$
		fLib.setLabelFor( fSle);
		this.add( fLib);
		this.add( fSle);
		this.add( Box.createHorizontalGlue());
		fValidationListener = new HashSet<>();
		// The validator is set last, once the text field exists, since it attaches a listener to
		// the field's document.
		setValidator( pValidator);
	}

	/**
	 * Construit un champ complet.
	 */
	public JTextFieldWithLabel( String pLibelle
	                          , String pTexte
	                          , int pLargeurTexte
	                          , InputValidator pValidator
		                        )
	{
		super( BoxLayout.X_AXIS);
		fSle = Utils.createTextFieldSel( pTexte, pLargeurTexte);
		fLib = Utils.createLabel(pLibelle + " : "); //$NON-NLS-1$
		fLib.setLabelFor( fSle);
		this.add( fLib);
		this.add( fSle);
		this.add( Box.createHorizontalGlue());
		fValidationListener = new HashSet<>();
		setValidator( pValidator);
	}

	/**
	 * Construit un champ complet.
	 */
	public JTextFieldWithLabel( String pLibelle
	                          , int pLargeurLibelle
	                          , String pTexte
	                          , int pLargeurTexte
	                          , InputValidator pValidator
		                        )
	{
		super( BoxLayout.X_AXIS);
		fSle = Utils.createTextFieldSel( pTexte, pLargeurTexte);
		fLib = Utils.createLabel(pLibelle + " : ", pLargeurLibelle); //$NON-NLS-1$
		fLib.setLabelFor( fSle);

		this.add( fLib);
		this.add( fSle);

		this.add( Box.createHorizontalGlue());
		
		fValidationListener = new HashSet<>();
		setValidator( pValidator);
	}

	/**
	 * Ajoute un listener de validation à la liste de validations du
	 * composant.
	 * @param pListener listener.
	 */
	public void addValidationListener(ValidationListener pListener)
  {
    fValidationListener.add(pListener);
  }

	/**
	 * Supprime le listener de la liste de validations du composant.
	 * @param pListener listener.
	 */
	public void removeValidationListener( ValidationListener pListener) {
		fValidationListener.remove(pListener);
	}

	/**
	 * Prévient tous les listeners (déclenche un refresh).
	 */
	public void fireValidated() {
		// Listeners receive null; they are expected to read the results themselves through
		// getValidationResults.
		for( ValidationListener listener : fValidationListener )  {
			listener.updated( null);
		}
	}


	private void setValidator( InputValidator pValidator) {
		fValidator       = pValidator;
		// The result starts empty, and getValidationResults treats the NONE state as "not yet
		// validated".
		fValidationResult = new ValidationResult();
		// Each call adds a new document listener, so this must run only once per instance, as the
		// constructors do.
		getTextField().getDocument().addDocumentListener( new UpdateListener() {
			@Override
			public void textUpdated( DocumentEvent pE) {
				// Without a validator, edits neither recolour the label nor notify listeners.
				if( fValidator != null)  {
					valider();
					// The label colour and tooltip reflect the state and message of the latest
					// validation.
					fLib.setForeground( fValidationResult.getState().getColor());
					fLib.setToolTipText( fValidationResult.getMessage());
					fireValidated();
				}
			}
		});
	}

	private void valider()
	{
		fValidationResult = fValidator.getValidationResult( fSle.getText());
	}

	
	public String getText() {
		return fSle.getText();
	}

	public void setText( String pTexte) {
		fSle.setText( pTexte);
	}

	public JTextField getTextField() {
		return fSle;
	}

	public JLabel getLabel() {
		return fLib;
	}

	@Override
  public void setEnabled( boolean pEnabled)
	{
		fLib.setEnabled( pEnabled);
		fSle.setEnabled( pEnabled);
	}

	public void setEditable( boolean pEditable)
	{
		fSle.setEditable( pEditable);
	}

	@Override
  public Map<Component, ValidationResult> getValidationResults()
	{
		// A field that has never been edited is validated on demand here, when a validator
		// is set.
		if (fValidator != null && fValidationResult.getState()== ValidationState.NONE)  {
			valider();
		}
		Map<Component, ValidationResult> map = new HashMap<>();
		map.put( this, fValidationResult);
		return map;
	}
}
