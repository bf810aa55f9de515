package fr.velvatec.util.ihm;

import fr.velvatec.util.commun.Utilitaire;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Panneau pour sélectionner une police/couleur.
 * La sélection s'effectue à l'aide d'un bouton.
 * Déclenche un "firePropertyChange(PROPERTY_FONT, ancien, nouveau)". 
 */
public class JFontSel extends Box {
	protected static final String PROPERTY_FONT = Messages.getString("JFontSel.0");  //$NON-NLS-1$
	private final JButton      fBouton;
	private final JLabel       fLibBouton;
	private Font  fPolice;
	private Color fCouleur;

	/**
	 * Construit un champ complet.
	 */
	public JFontSel( Font pFont
	               , Color pColor
		             )
	{
		// A negative label length selects the label built without a fixed width.
		this( pFont, pColor, -1);
	}

	/**
	 * Construit un champ complet vide.
	 */
	public JFontSel( int pLongueurLibelle )
	{
		this( Utilitaire.FONT_PLAIN_10, Color.BLACK, pLongueurLibelle);
	}

	/**
	 * Construit un champ complet vide.
	 */
	public JFontSel( )
	{
		this( -1);
	}

	/**
	 * Construit un champ complet.
	 */
	public JFontSel( Font pFont
	               , Color pColor
	               , int pLongueurLibelle
		             )
	{
		// The label, the button and a trailing glue are laid out left to right; the glue keeps the
		// pair packed on the left.
		super( BoxLayout.X_AXIS);
		if (pLongueurLibelle > 0)  {
			fLibBouton  = Utils.createLabel( Messages.getString("JFontSel.1"), pLongueurLibelle); //$NON-NLS-1$
		}
		else {
			fLibBouton  = Utils.createLabel( Messages.getString("JFontSel.2")); //$NON-NLS-1$
		}
		fBouton = Utils.createButton( Messages.getString("JFontSel.3")); //$NON-NLS-1$
		fLibBouton.setLabelFor( fBouton);
		add( fLibBouton);
		add( fBouton);
		add( Box.createHorizontalGlue());
		fBouton.addActionListener( ( ActionEvent pActionEvent) -> {
			// The dialog starts from the current font and colour; its result is applied directly,
			// so it is expected never to be null.
			ColorFont f = JFontChooser.showDialog( Utils.getParentFrame( this), Messages.getString("JFontSel.4"), new ColorFont( fPolice, fCouleur)); //$NON-NLS-1$
			// The old value is captured before the setters run, otherwise the property change
			// would report the new value twice.
			final ColorFont old = new ColorFont( fPolice, fCouleur);
			setPolice( f.getFont());
			setCouleur( f.getColor());
			firePropertyChange( PROPERTY_FONT, old, f);			
		});
		// Font and colour are set last so the tooltip preview is built once both fields and the
		// button exist.
		setPolice( pFont);
		setCouleur( pColor);
	}


	/** Police courante. */
	public Font getPolice()
	{
		return fPolice;
	}


	/** Police courante. */
	public void setPolice( Font pPolice)
	{
		fPolice = pPolice;
		majApercu();
	}


	/** Couleur courant. */
	public Color getCouleur()
	{
		return fCouleur;
	}


	/** Couleur courante. */
	public void setCouleur( Color pCouleur)
	{
		fCouleur = pCouleur;
		majApercu();
	}

	/** Mets à jour les apercu de la police dans le tooltip. */
	private void majApercu() {
		// Until both font and colour are known there is nothing to preview, so the tooltips are
		// left unchanged.
		if (fPolice == null || fCouleur == null)  { return; }
		StringBuffer sb = new StringBuffer();
		sb.append(fPolice.getFamily()).append(", ").append(fPolice.getSize()); //$NON-NLS-1$
		// The buffer is replaced here, so the plain "family, size" text built just above is never
		// used.
		sb = new StringBuffer();
		sb.append( "<html><div style=\"background-color:#FFFFFF;" +  //$NON-NLS-1$
							  "color:" + Utilitaire.colorToHtmlColor( fCouleur) + ";" + //$NON-NLS-1$ //$NON-NLS-2$ 
		            "font-family:" + fPolice.getFamily() + ";" + //$NON-NLS-1$ //$NON-NLS-2$
		            "font-size:" + fPolice.getSize() + ";"); //$NON-NLS-1$ //$NON-NLS-2$
		if (fPolice.isBold() ) {
			sb.append( "font-weight:bold;"); //$NON-NLS-1$
		}
		if (fPolice.isItalic() ) {
			sb.append( "font-style:italic;"); //$NON-NLS-1$
		}
 	  sb.append( "\" >"); //$NON-NLS-1$
		// The preview shows, for example, "Arial, 12" rendered in that font and colour on a white
		// background.
		sb.append( "&nbsp;").append( fPolice.getFamily()).append( ", ").append( fPolice.getSize()).append( "&nbsp;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (fPolice.isBold() ) {
			sb.append( Messages.getString("JFontSel.18")); //$NON-NLS-1$
		}
		if (fPolice.isItalic() ) {
			sb.append( Messages.getString("JFontSel.19")); //$NON-NLS-1$
		}
		sb.append( "</div></html>");		 //$NON-NLS-1$
		// The same HTML tooltip goes on the button, the label and the whole panel, so hovering any
		// part shows the preview.
		fBouton   .setToolTipText( sb.toString());
		fLibBouton.setToolTipText( sb.toString());
		setToolTipText( sb.toString());
	}

}
