package fr.velvatec.util.commun;

import java.awt.Graphics2D;

/**
 * Dessin réalisé par-dessus l'image d'une fenêtre (par exemple du splash).
 *
 */
public interface IPainter
{
	/**
	 * Dessine.
	 *
	 * @param pGraphics le contexte graphique
	 * @param pWidth la largeur de la zone de dessin
	 * @param pHeight la hauteur de la zone de dessin
	 */
	public void paint(Graphics2D pGraphics, int pWidth, int pHeight);
}
