/*
 * Holds one shared status label, reached through getInstance. It starts with the text "." and a
 * fixed 20-pixel height, while its zero width lets the surrounding layout decide how wide it is.
 */
package fr.velvatec.util.ihm;

import fr.velvatec.util.commun.Utilitaire;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * Barre de message.
 */
public class MessageBar extends JLabel  {

	private static final MessageBar instance = new MessageBar();
	
	/**
	 * Constructeur privé : Singleton.
	 */
	private MessageBar() {
		super(".");  //$NON-NLS-1$
		setFont( Utilitaire.FONT_DEFAUT);
		setMinimumSize( new Dimension( 0, 20));
		setPreferredSize( new Dimension( 0, 20));
	}
	
	public static MessageBar getInstance()  {
		return instance;
	}
	
	@Override
	public void setText( String pText)  {
		super.setText(pText);
	}
	
}
