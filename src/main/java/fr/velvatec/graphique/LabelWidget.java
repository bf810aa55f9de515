/*
 * Draws one text label, which may contain HTML markup, on the chart. It reuses the colours, frame,
 * font, visibility and selection state inherited from LegendeWidget. Each paint first applies the
 * vertical and horizontal anchors, which overwrite fPosY and fPosX, then stores the drawn bounds
 * in the shared rectangle used for hit testing. deplace moves the label only along axes that have
 * no anchor.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.ihm.HorizontalLabelPosition;
import fr.velvatec.util.ihm.Utils;
import fr.velvatec.util.ihm.VerticalLabelPosition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class LabelWidget extends LegendeWidget
{
	/**
	 * NONE is used for both axes. BOTTOM and LEFT share value 1, and TOP and RIGHT share value 2,
	 * so what a value means depends on which setter receives it.
	 */
	public final static int NONE = 0;
	
	public final static int BOTTOM = 1;
	
	public final static int TOP = 2;

	public final static int LEFT = 1;

	public final static int RIGHT = 2;
	
	private final String fText;
	
	private int fVerticalAnchor;
	private int fHorizontalAnchor;
	
	/**
	 * Left edge of the label in drawing coordinates; the inherited fPosY holds its top.
	 */
	private int fPosX;


	/**
	 * @param pDessin
	 * @param pText 
	 * @param pPosX
	 * @param pPosY
	 */
	public LabelWidget(final JDessinGraphique pDessin, final String pText, final int pPosX,
			final int pPosY)
	{
		super(pDessin);
		fPosX = pPosX;
		fPosY = pPosY;
		// Labels start without a frame, unlike the legend's default.
		setCadre(false);
		setFont(new Font("Arial", Font.BOLD, 11)); //$NON-NLS-1$
		fText = pText;
	}
	
	/**
	 * @see Graphics#drawString(String, int, int)
	 */
	@Override
	public void dessine(final Graphics pGraphics)
	{
		final Graphics2D g = (Graphics2D) pGraphics;
		final String title = fText;

		if (!isVisible() || title == null || title.length() == 0)
		{
			return;
		}

		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		
		// Width is measured with markup tags stripped, so tags do not widen the text used for
		// right anchoring.
		int w = fm.stringWidth(fText.replaceAll("<[^>]*>", "" ).replaceAll("</[^>]*>", ""));
		int h = fm.getHeight() + fm.getMaxAscent() + fm.getMaxDescent();
		// aligné à droite du dessin
		final int xLegende = Math.max(0, getDessin().getWidth() - w - fDxGauche);
		
		// pour mise à jour du dx gauche de la légende;
		fDxGauche = getDessin().getWidth() - w - xLegende; 
		
		if (getCouleurTexte() != null)
		{
			g.setColor(getCouleurTexte());
		}

		Color bg = null;
		if (getCouleurFond() != null)
		{
			// Background alpha is derived from the transparency; 0.6 gives (int)(0.6 * 255) = 153.
			bg = new Color(getCouleurFond().getRed(), getCouleurFond().getGreen(), getCouleurFond()
					.getBlue(), (int) (getTransparence() * 255));
		}

		switch (fVerticalAnchor)
		{
		// Bottom anchoring places the top at the drawing height minus h; with a 300 px high
		// drawing and h = 40, fPosY becomes 260.
		case BOTTOM: fPosY = getDessin().getHeight() - h;
		break;
		case TOP: fPosY = 0;
		break;
		default :
		}
		switch (fHorizontalAnchor)
		{
		// Horizontal anchors keep a 3 px margin from the chosen edge.
		case LEFT: fPosX = 3;
		break;
		case RIGHT: fPosX = getDessin().getWidth() - w - 3;
		break;
		default :
		}
		Border border = null;
		if (isCadre() && getCouleurCadre() != null)
		{
			border = BorderFactory.createLineBorder(getCouleurCadre());
		}

		getRectangle().setBounds(
				Utils.drawLibelleHtml(g, fPosX, fPosY, title, HorizontalLabelPosition.LEFT, VerticalLabelPosition.TOP, bg, border));

		// Corner handles are drawn only when at least one axis is free to move.
		if (isSelected() && (fVerticalAnchor == NONE || fHorizontalAnchor == NONE))
		{
			final int x = getRectangle().x;
			fPosY = getRectangle().y;
			w = getRectangle().width;
			h = getRectangle().height;
			g.setColor(Color.DARK_GRAY);
			g.fillRect(x - 2, fPosY - 2, 4, 4);
			g.fillRect(x - 2, fPosY - 2 + h, 4, 4);
			g.fillRect(x - 2 + w, fPosY - 2, 4, 4);
			g.fillRect(x - 2 + w, fPosY - 2 + h, 4, 4);
		}
	}

	
	/**
	 * @see fr.velvatec.graphique.LegendeWidget#deplace(double, double)
	 */
	@Override
	public Dimension deplace(double pDx, double pDy)
	{
		if (fHorizontalAnchor == NONE)
		{
			fPosX +=  pDx;
		}
		if (fVerticalAnchor == NONE)
		{
			fPosY += pDy;
		}
		// Computed from the new position: width is (int)pDx - fPosX and height is fPosY -
		// (int)pDy. With fPosX 10 and pDx 5, fPosX becomes 15 and the width is -10.
		return new Dimension((int) pDx - fPosX, -((int) pDy - fPosY));
	}

	/**
	 * Ancrage vertical : NONE, BOTTOM ou TOP ; toute autre valeur est ignorée.
	 * @param pAnchor
	 */
	public void setVerticalAnchor(final int pAnchor) 
	{
		// Any other value is ignored and the current anchor is kept.
		switch (pAnchor)
		{
			case NONE :
			case BOTTOM :
			case TOP :
				fVerticalAnchor = pAnchor;
				break;
		}
	}
	
	/**
	 * Ancrage horizontal : NONE, LEFT ou RIGHT ; toute autre valeur est ignorée.
	 * @param pAnchor 
	 */
	public void setHorizontalAnchor(final int pAnchor) 
	{
		switch (pAnchor)
		{
			case NONE :
			case LEFT :
			case RIGHT :
				fHorizontalAnchor = pAnchor;
				break;
		}
	}

}
