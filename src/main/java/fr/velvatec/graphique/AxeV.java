/*
 * Draws the vertical axis as a line spanning the drawing rectangle's height at the pixel column
 * given by getPosition, with an arrowhead at the top or bottom depending on the direction. The
 * label and unit are painted through a rotated VerticalLabel, placed against the left margin or
 * the right edge and centred vertically in the component. empriseEtiquette measures that label
 * with width and height swapped to account for the rotation. Value/pixel conversion is delegated
 * to the pixel transformer, a DirectVPixelTransformer unless replaced.
 */
package fr.velvatec.graphique;

import fr.velvatec.graphique.pixeltransformer.DirectVPixelTransformer;
import fr.velvatec.util.ihm.HorizontalLabelPosition;
import fr.velvatec.util.ihm.Utils;
import fr.velvatec.util.ihm.VerticalLabelPosition;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Gere un axe vertical dans un graphique.
 * 
 */
public class AxeV
		extends Axe
{
	public AxeV(JDessinGraphique p, Repere pRepere)
	{
		super(p, pRepere);
		this.fGraduation = new GraduationV(this);
		this.fEtiquette = ""; //$NON-NLS-1$
		fPixelTransformer = new DirectVPixelTransformer(0, 0, 0, 0, 0, 0, 1, null);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.velvatec.graphique.Axe#dessineAxe(java.awt.Graphics)
	 */
	@Override
	public void dessineAxe(Graphics g)
	{
		int yMin = (int) getRepere().getDrawingRectangle().getMinY();
		int yMax = (int) getRepere().getDrawingRectangle().getMaxY();
		Font oldFont = g.getFont();
		// Sets the configured font rather than the height-adapted one dessine chose; the caller's
		// font is restored at the end.
		g.setFont(fPolice);
		g.setColor(fCouleur);
		g.drawLine(getPosition(), yMin, getPosition(), yMax);
		int signe;
		int p;
		// DIRECT points the arrow at yMin, the top in screen coordinates; any other direction
		// points it at yMax.
		if (fSens.equals(Sens.DIRECT))
		{
			signe = 1;
			p = yMin;
		}
		else
		{
			signe = -1;
			p = yMax;
		}
		// flèche simple
		g.drawLine(getPosition() - 2, p + signe * 5, getPosition(), p);
		g.drawLine(getPosition() + 2, p + signe * 5, getPosition(), p);
		String etiquette = getEtiquetteEtUnit();
		if (etiquette != null)
		{
			VerticalLabel label = new VerticalLabel();
			label.setForeground(g.getColor());
			label.setOpaque(false);
			label.setFont(g.getFont());
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setText(etiquette);
			FontMetrics fm = g.getFontMetrics();
			// The label size comes from the font in place before the shrink loop below, with 4
			// extra pixels of width and the descent added to the height.
			Rectangle2D textbounds = fm.getStringBounds(etiquette, g);
			int w = (int) textbounds.getWidth();
			int h = (int) textbounds.getHeight() + fm.getDescent();
			label.setSize(new Dimension(w + 4, h));
			if (getFont() != null)
			{
				JLabel l = new JLabel(etiquette);
				l.setFont(g.getFont());
				// Shrinks against the axis height yMax - yMin, one point at a time down to 4.
				while ((g.getFont().getSize() > 4) && (l.getPreferredSize().getWidth() > (yMax - yMin)))
				{
					// si la longueur est trop grande, on diminue la taille de la
					// police ...
					g.setFont(new Font(g.getFont().getFontName(), g.getFont().getStyle(), g
							.getFont().getSize() - 1));
					l.setFont(g.getFont());
				}
				label.setFont(g.getFont());
			}
			if (fCouleurEtiquette != null) label.setForeground(fCouleurEtiquette);
			// Centred on the whole component height, not on the drawing rectangle.
			int y = (getDessin().getHeight() - h) / 2;
			int x;
			// Left and origin positions draw at the left margin with rotation -1. Any other
			// position draws at the right edge minus the right margin with rotation 1.
			if (getRepere().getPosAxeV().equals(PositionAxeV.GAUCHE) ||
					getRepere().getPosAxeV().equals(PositionAxeV.ORIGINE))
			{
				label.setRotation(-1);
				x = (int) fDessin.getMarges().getGauche();
			}
			else
			{
				label.setRotation(1);
				x = (int) (getDessin().getWidth() - fDessin.getMarges().getDroite());
			}
			// The label paints at the Graphics origin, so the origin is moved to (x, y) and moved
			// back afterwards for the drawing that follows.
			g.translate(x, y);
			label.update(g);
			g.translate(-x, -y);
		}
		g.setFont(oldFont);
	}

	@Override
	public double valToPix(double v)
	{
		return fPixelTransformer.val2Pix(v);
	}

	@Override
	public double pixToVal(int y)
	{
		return fPixelTransformer.pix2Val(y);
	}

	public int getTailleTexteGraduation()
	{
		return 0;
	}

	@Override
	public Direction getDirection()
	{
		return Direction.VERTICALE;
	}

	@Override
	public double getPositionAutreAxe()
	{
		return getRepere().getValPosAxeH();
	}

	@Override
	public Rectangle2D empriseEtiquette(Graphics pGraphics)
	{
		String etiquette = getEtiquetteEtUnit();
		if (etiquette == null) return (new Rectangle(0, 0, 0, 0));
		// on détermine les min et max possibles ...
		int xMin = (int) getRepere().getDrawingRectangle().getMinX();
		int xMax = (int) getRepere().getDrawingRectangle().getMaxX();
		Font font = (getFont() == null) ? pGraphics.getFont() : getActualFont();
		// The shrink limit is the horizontal width of the drawing rectangle, measured on the
		// unrotated HTML label.
		while ((font.getSize() > 4) && (Utils.libelleHtmlBounds(pGraphics,
				0,
				0,
				etiquette,
				HorizontalLabelPosition.CENTER,
				VerticalLabelPosition.MIDDLE,
				font).getWidth() > (xMax - xMin)))
		{
			// si la longueur est trop grande, on diminue la taille de la police ...
			font = new Font(font.getFontName(), font.getStyle(), font.getSize() - 1);
		}
		Rectangle2D rect = Utils.libelleHtmlBounds(pGraphics,
				0,
				0,
				etiquette,
				HorizontalLabelPosition.CENTER,
				VerticalLabelPosition.MIDDLE,
				font);
		// Width and height are swapped because the label is drawn rotated: a 120 by 15 unrotated
		// label reserves 15 by 120.
		return (new Rectangle(0, 0, (int) rect.getHeight(), (int) rect.getWidth()));
	}
}
