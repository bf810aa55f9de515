package fr.velvatec.graphique;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * Libellé dessiné verticalement. Sa taille est celle du texte non tourné (largeur du texte,
 * hauteur d'une ligne) ; le dessin tourne d'un quart de tour autour de l'origine :
 * <ul>
 * <li>rotation -1 : lu de bas en haut, à droite de l'origine,</li>
 * <li>rotation 1 : lu de haut en bas, à gauche de l'origine,</li>
 * </ul>
 * centré verticalement sur le milieu de la boîte non tournée.
 */
public class VerticalLabel extends JLabel
{
	private int fRotation = 0;

	/**
	 * Crée un libellé vide, non tourné.
	 */
	public VerticalLabel()
	{
		super();
	}

	/**
	 * @param pRotation -1 pour un quart de tour à gauche, 1 à droite, 0 sans rotation
	 */
	public void setRotation(int pRotation)
	{
		fRotation = pRotation;
		repaint();
	}

	/**
	 * Tourne le contexte avant tout le dessin du libellé, pour que le découpage à la taille du
	 * libellé se fasse dans le repère tourné.
	 */
	@Override
	public void paint(Graphics pGraphics)
	{
		if (fRotation == 0)
		{
			super.paint(pGraphics);
			return;
		}
		// A copy, so the translation and rotation do not leak into the caller's context.
		Graphics2D g = (Graphics2D) pGraphics.create();
		double centreY = getHeight() / 2.0;
		if (fRotation < 0)
		{
			// Example: width 100 and height 20 move the origin to y 60. The text then runs upward
			// from y 60 to -40, centred on 10.
			g.translate(0, centreY + getWidth() / 2.0);
			g.rotate(-Math.PI / 2);
		}
		else
		{
			g.translate(0, centreY - getWidth() / 2.0);
			g.rotate(Math.PI / 2);
		}
		super.paint(g);
		g.dispose();
	}
}
