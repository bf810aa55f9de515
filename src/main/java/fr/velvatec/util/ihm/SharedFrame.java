package fr.velvatec.util.ihm;

import javax.swing.JFrame;

/**
 * Fenêtre invisible : sans décoration et sans taille.
 */
public class SharedFrame extends JFrame {

	/**
	 * Constructeur par défaut.
	 */
	public SharedFrame()
	{
		// The frame has no decoration and no size, so it is shown yet invisible. Zero opacity is
		// not set: it throws where the window system has no translucency.
		setLocationRelativeTo( null);
		setUndecorated( true);
		setVisible( true);
	}

}
