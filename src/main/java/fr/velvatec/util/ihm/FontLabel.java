package fr.velvatec.util.ihm;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

/**
 * Libellé centré de prévisualisation d'une police.
 */
public class FontLabel extends JLabel {

	/**
	 * @param pText le texte affiché
	 */
	public FontLabel(String pText) {
		super(pText, JLabel.CENTER);
		// A JLabel is transparent by default; without this the white background is not painted.
		setOpaque(true);
		setBackground(Color.WHITE);
		setBorder(new LineBorder(Color.GRAY));
		setPreferredSize(new Dimension(120, 60));
	}
}
