/*
 * Draws the chart title, taken from the drawing's getTitle, as an HTML label, and opens the chart
 * properties dialog on a multi-click. fDxGauche holds the gap between the text's right edge and
 * the drawing's right edge. It starts at Integer.MIN_VALUE, so the first paint with a title
 * derives the gap from the alignment. Later paints reuse that gap and clamp the text so it never
 * starts left of zero.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.ihm.HorizontalLabelPosition;
import fr.velvatec.util.ihm.SharedFrame;
import fr.velvatec.util.ihm.Utils;
import fr.velvatec.util.ihm.VerticalLabelPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class TitleWidget extends LegendeWidget
{
	private GroupLayout.Alignment fAlignment;

	public TitleWidget(final JDessinGraphique pDessin)
	{
		super(pDessin);
		// Integer.MIN_VALUE marks the gap as not yet computed; dessine replaces it on its first
		// paint with a non-empty title.
		fDxGauche = Integer.MIN_VALUE;
		setCadre(false);
		setFont(new Font("Arial", Font.BOLD, 16));
		fAlignment = GroupLayout.Alignment.CENTER;
	}

	public void setAlignment(final GroupLayout.Alignment pAlignment)
	{
		fAlignment = pAlignment;
	}

	@Override
	public void dessine(final Graphics pGraphics)
	{
		final Graphics2D g = (Graphics2D) pGraphics;
		final String title = getDessin().getTitle();
		if (isVisible() && (title != null) && (title.length() > 0))
		{
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			int w = fm.stringWidth(title);
			// Gap to the right edge, for a drawing 400 wide and text 100 wide: CENTER gives 150 so
			// x is 150, LEADING gives 290 so x is 10, TRAILING gives 20 so x is 280.
			if (fDxGauche == Integer.MIN_VALUE)
			{
				switch (fAlignment)
				{
					case CENTER:
						fDxGauche = (getDessin().getWidth() - w) / 2;
						break;
					case LEADING:
						fDxGauche = getDessin().getWidth() - w - 10;
						break;
					case TRAILING:
						fDxGauche = 20;
				}
			}
			// The start is clamped to 0 and the gap actually used is stored back: if the width
			// drops to 80 with a gap of 150, x becomes 0 and the stored gap becomes -20.
			final int xLegende = Math.max(0, getDessin().getWidth() - w - fDxGauche);
			fDxGauche = getDessin().getWidth() - w - xLegende;
			int x = xLegende;
			int y = fPosY;
			if (getCouleurTexte() != null)
			{
				g.setColor(getCouleurTexte());
			}
			Color bg = null;
			if (getCouleurFond() != null)
			{
				// Transparency is scaled to an alpha from 0 to 255, so it is expected between 0
				// and 1; java.awt.Color rejects an alpha outside that range.
				bg = new Color(getCouleurFond().getRed(), getCouleurFond().getGreen(), getCouleurFond().getBlue(),
						(int) (getTransparence() * 255.0F));
			}
			Border border = null;
			if (isCadre() && (getCouleurCadre() != null))
			{
				border = BorderFactory.createLineBorder(getCouleurCadre());
			}
			// The bounds returned by drawLibelleHtml become the widget's rectangle, which the
			// selection handles below are placed on.
			getRectangle().setBounds(Utils.drawLibelleHtml(g, x, y, title, HorizontalLabelPosition.LEFT, VerticalLabelPosition.TOP,
					bg, border));
			if (isSelected())
			{
				x = getRectangle().x;
				y = getRectangle().y;
				w = getRectangle().width;
				int h = getRectangle().height;
				// Four 4x4 squares centred on the corners of the drawn rectangle.
				g.setColor(Color.DARK_GRAY);
				g.fillRect(x - 2, y - 2, 4, 4);
				g.fillRect(x - 2, y - 2 + h, 4, 4);
				g.fillRect(x - 2 + w, y - 2, 4, 4);
				g.fillRect(x - 2 + w, y - 2 + h, 4, 4);
			}
		}
	}

	@Override
	public void mouseClicked(final MouseEvent pE)
	{
		// Any click count other than one, such as a double click, opens the dialog; a single click
		// does nothing here.
		if (pE.getClickCount() != 1)
		{
			final JFrame f = new SharedFrame();
			SwingUtilities.invokeLater(() ->
			{
				// The dialog is owned by a temporary SharedFrame, which is disposed once
				// setVisible returns; the clicked component is then repainted so changed
				// properties show.
				final JProprietesGraphique d = new JProprietesGraphique(f, getDessin());
				d.selectAffichage();
				d.setLocationRelativeTo(pE.getComponent());
				d.setVisible(true);
				f.dispose();
				pE.getComponent().repaint();
			});
		}
	}
}
