package fr.velvatec.util.ihm;

import javax.swing.JFrame;

/**
 * Fenêtre invisible : sans décoration et totalement transparente.
 */
public class SharedFrame extends JFrame {

	/**
	 * Constructeur par défaut.
	 */
	public SharedFrame()
	{
		// The frame has no decoration and zero opacity, so it is shown yet invisible; making a
		// frame undecorated is required before setting its opacity.
		setLocationRelativeTo( null);
		setUndecorated( true);
		setOpacity( 0.0f);
		setVisible( true);
	}

}
