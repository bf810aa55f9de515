/*
 * Draws the horizontal axis as a line across the repere's drawing rectangle at the pixel row given
 * by getPosition, with an arrowhead at the end set by the direction and the combined label and
 * unit above or below the plot. The label font shrinks one point at a time until the text fits the
 * axis length or reaches 4 points. empriseEtiquette repeats that sizing to measure the label
 * without drawing it. Value/pixel conversion is delegated to the pixel transformer, a
 * DirectHPixelTransformer unless replaced.
 */
package fr.velvatec.graphique;

import fr.velvatec.graphique.pixeltransformer.DirectHPixelTransformer;
import fr.velvatec.util.ihm.HorizontalLabelPosition;
import fr.velvatec.util.ihm.Utils;
import fr.velvatec.util.ihm.VerticalLabelPosition;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

/**
 * Gere un axe horizontal dans un graphique.
 * 
 */
public class AxeH
		extends Axe
{
	public AxeH(JDessinGraphique p,
			Repere pRepere)
	{
		super(p, pRepere);
		this.fGraduation = new GraduationH(this);
		this.fEtiquette = ""; //$NON-NLS-1$
		// Initial transformer; setPixelTransformer can replace it.
		fPixelTransformer = new DirectHPixelTransformer(0, 0, 0, 0, 0, 0, 1, null);
	}

	@Override
	public void dessineAxe(Graphics g)
	{
		// on détermine les min et max possibles ...
		int xMin = (int) getRepere().getDrawingRectangle().getMinX();
		int xMax = (int) getRepere().getDrawingRectangle().getMaxX();
		g.drawLine(xMin, getPosition(), xMax, getPosition());
		int signe;
		int p;
		// DIRECT puts the arrowhead at the right end, any other direction at the left end.
		if (fSens.equals(Sens.DIRECT))
		{
			signe = 1;
			p = xMax;
		}
		else
		{
			signe = -1;
			p = xMin;
		}
		// flèche simple
		g.drawLine(p - signe * 5, getPosition() - 2, p, getPosition());
		g.drawLine(p - signe * 5, getPosition() + 2, p, getPosition());
		String etiquette = getEtiquetteEtUnit();
		if (etiquette != null)
		{
			if (fCouleurEtiquette != null) g.setColor(fCouleurEtiquette);
			if (getFont() != null)
			{
				g.setFont(getActualFont());
				JLabel l = new JLabel(etiquette);
				l.setFont(g.getFont());
				// With an axis 100 pixels long and a 130-pixel label at 12 points, each pass
				// removes a point until the label fits or the font is down to 4. The reduced font
				// stays on the Graphics until dessine restores it.
				while ((g.getFont().getSize() > 4) && (l.getPreferredSize().getWidth() > (xMax - xMin)))
				{
					// si la longueur est trop grande, on diminue la taille de la
					// police ...
					g.setFont(new Font(g.getFont().getFontName(), g.getFont().getStyle(), g.getFont().getSize() - 1));
					l.setFont(g.getFont());
				}
			}
			int x = 0;
			int y = 0;
			VerticalLabelPosition vp = VerticalLabelPosition.TOP;
			HorizontalLabelPosition hp = HorizontalLabelPosition.CENTER;
			// HAUT centres the label at the top margin; BAS and ORIGINE centre it at the bottom
			// margin. Any other position leaves it at (0, 0) with TOP alignment.
			if (getRepere().getPosAxeH().equals(PositionAxeH.HAUT))
			{
				x = (xMax + xMin) / 2;
				y = (int) fDessin.getMarges().getHaut();
				vp = VerticalLabelPosition.TOP;
			}
			else if (getRepere().getPosAxeH().equals(PositionAxeH.BAS) ||
					getRepere().getPosAxeH().equals(PositionAxeH.ORIGINE))
			{
				x = (xMax + xMin) / 2;
				y = (int) (fDessin.getHeight() - fDessin.getMarges().getBas());
				vp = VerticalLabelPosition.BOTTOM;
			}
			Utils.drawLibelleHtml(g, x, y, etiquette, hp, vp, null);
		}
	}

	@Override
	public double valToPix(double x)
	{
		return fPixelTransformer.val2Pix(x);
	}

	@Override
	public double pixToVal(int x)
	{
		return fPixelTransformer.pix2Val(x);
	}

	@Override
	public Direction getDirection()
	{
		return Direction.HORIZONTALE;
	}

	@Override
	public double getPositionAutreAxe()
	{
		return getRepere().getValPosAxeV();
	}

	@Override
	public Rectangle2D empriseEtiquette(Graphics pGraphics)
	{
		String etiquette = getEtiquetteEtUnit();
		// No label and no unit gives an empty rectangle, so no room is reserved.
		if (etiquette == null) return (new Rectangle(0, 0, 0, 0));
		// on détermine les min et max possibles ...
		int xMin = (int) getRepere().getDrawingRectangle().getMinX();
		int xMax = (int) getRepere().getDrawingRectangle().getMaxX();
		Font font = (getFont() == null) ? pGraphics.getFont() : getActualFont();
		JLabel l = new JLabel(etiquette);
		l.setFont(font);
		// Same shrink rule as dessineAxe, so the measured size matches the drawn one. The bounds
		// are taken centred on the origin.
		while ((font.getSize() > 4) && (l.getPreferredSize().getWidth() > (xMax - xMin)))
		{
			// si la longueur est trop grande, on diminue la taille de la police ...
			font = new Font(font.getFontName(), font.getStyle(), font.getSize() - 1);
			l.setFont(font);
		}
		return (Utils.libelleHtmlBounds(pGraphics,
				0,
				0,
				etiquette,
				HorizontalLabelPosition.CENTER,
				VerticalLabelPosition.MIDDLE,
				font));
	}
}
