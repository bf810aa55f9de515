/*
 * Draws the chart legend: one row per active series shown in the menu, each with its name and a
 * colour sample from the series. The position is stored as an offset from the drawing's right edge
 * (fDxGauche) and a top coordinate (fPosY), and deplace keeps the box inside the drawing. Each
 * paint rebuilds fRows, and the mouse handlers hit-test against those rows to highlight, show or
 * hide series. getDomElement and setProperties save and restore the settings as an XML element.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.HorizontalLabelPosition;
import fr.velvatec.util.ihm.SharedFrame;
import fr.velvatec.util.ihm.Utils;
import fr.velvatec.util.ihm.VerticalLabelPosition;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Classe représentant la légende du graphique.
 */
public class LegendeWidget extends MouseInputAdapter implements IWidget
{
	/**
	 * Attribute and child-element names used by getDomElement and setProperties.
	 */
	private static final String DOM_VISIBLE = "visible"; //$NON-NLS-1$

	private static final String DOM_X = "x"; //$NON-NLS-1$
	
	private static final String DOM_Y = "y"; //$NON-NLS-1$
	
	private static final String DOM_CADRE = "cadre"; //$NON-NLS-1$
	
	private static final String DOM_TRANSPARENCE = "transparence"; //$NON-NLS-1$

	/**
	 * Bounds computed by the last paint; used for hit testing, for the next background fill and
	 * for clamping in deplace.
	 */
	private final Rectangle fRectangle;

	private final JDessinGraphique fDessin;

	/**
	 * Hit areas of the rows drawn by the last visible paint, each tied to its series.
	 */
	private final List<LegendeRow> fRows = new ArrayList<LegendeRow>();

	/**
	 * Gap kept from the right edge of the drawing; larger values move the legend left. Positive
	 * deltas in deplace reduce it.
	 */
	protected int fDxGauche = -5;
	
	protected int fPosY = 15;
	
	private Font fFont = Utilitaire.FONT_DEFAUT;
	
	private boolean fVisible = false;

	private boolean fSelected = false;

	private boolean fCadre = true;

	private Color fCouleurCadre = Color.DARK_GRAY;

	private Color fCouleurFond = Color.WHITE;

	/**
	 * Alpha applied when filling the background; 0 makes it fully transparent.
	 */
	private float fTransparence = 0.6f;

	private Color fCouleurTexte = Color.DARK_GRAY;

	private boolean fCtrlDown;

	/**
	 * Crée la légende d'un graphique donné
	 * 
	 * @param pDessin
	 *            dessin contenant toutes les séries
	 */
	public LegendeWidget(final JDessinGraphique pDessin)
	{
		fDessin = pDessin;
		fRectangle = new Rectangle();
	}

	/**
	 * @param pDxGauche
	 */
	public void setDxGauche(final int pDxGauche)
	{
		fDxGauche = pDxGauche;
	}

	/**
	 * @return Retourne la police
	 */
	public Font getFont()
	{
		return fFont;
	}

	/**
	 * Affecte la police
	 */
	public void setFont(final Font pFont)
	{
		fFont = pFont;
	}

	@Override
	public boolean isVisible()
	{
		return fVisible;
	}

	@Override
	public void setVisible(final boolean pVisible)
	{
		fVisible = pVisible;
	}

	/**
	 * @see Graphics#drawString(String, int, int)
	 * @see Serie#dessineLegende(Graphics, int, int, int, int)
	 */
	@Override
	public void dessine(final Graphics pGraphics)
	{
		// A zero move still runs the clamping in deplace, so a legend left outside a resized
		// drawing is pulled back inside before drawing.
		deplace(0, 0);
		
		// Cleared on every paint, so a hidden legend leaves no clickable rows.
		fRows.clear();
		
		final Graphics2D g = (Graphics2D) pGraphics;
		int padding = 1;
		if (fVisible)
		{
			final Font oldFont = g.getFont();
			g.setFont(fFont);
			// The background uses the rectangle from the previous paint, so it is empty on the
			// first one. The composite is then reset to opaque so text and samples are not faded.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					fTransparence));
			g.setColor(fCouleurFond);
			g.fillRect(fRectangle.x, fRectangle.y, fRectangle.width,
					fRectangle.height);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					1.0f));
			Rectangle rLegende = null;
			final Stroke oldStroke = g.getStroke();
			// The thick stroke stays in effect while the series samples are drawn.
			g.setStroke(new BasicStroke(5f));
			int y = fPosY;
			padding = 1;
			// Labels are measured in bold so the box is wide enough for highlighted rows, which
			// are drawn bold.
			g.setFont(new Font(fFont.getFontName(), Font.BOLD, fFont.getSize()));
			// premier passage : calcul de l'encombrement des libellés
			for (final Serie s : fDessin.getSeriesActives())
			{
				if (s.isVisibleInMenu())
				{
					final int padd = 0;
					g.setColor(fCouleurTexte);
					// Measured at x = 0; only the union's size and height matter, since x is
					// recomputed afterwards.
					final Rectangle r = Utils.libelleHtmlBounds(g, padd, y, s
							.getNom(), HorizontalLabelPosition.LEFT,
							VerticalLabelPosition.TOP);

					if (rLegende == null)
					{
						rLegende = r;
					}
					else
					{
						rLegende = rLegende.createUnion(r).getBounds();
					}
					y += r.height + padding;
				}
			}
			g.setFont(fFont);

			// With no series to list, nothing more is drawn and the rectangle keeps its previous
			// bounds.
			if (rLegende == null)
			{
				return;
			}

			// 20 px on the left of the text are reserved for the colour sample, and the width is
			// widened to match.
			final int padLeft = 20;
			rLegende.width += 20;
			final double xLegende = getDessin().getWidth()
					- rLegende.getWidth() - padLeft;
			// Example: drawing width 400 and widened width 100 give xLegende = 400 - 100 - 20 =
			// 280; with fDxGauche = -5, x becomes 285.
			rLegende.x = (int) xLegende - fDxGauche;
			y = fPosY;
			for (final Serie s : fDessin.getSeriesActives())
			{
				if (s.isVisibleInMenu())
				{
					// Visible and highlighted rows are blue, visible rows use the text colour, and
					// hidden rows use a colour brightened three times.
					final Color color = s.isVisible() && s.isHighlighted() ? Color.BLUE
							: s.isVisible() ? fCouleurTexte : fCouleurTexte
									.brighter().brighter().brighter();
					g.setColor(color);
					if (s.isHighlighted())
					{
						g.setFont(new Font(fFont.getFontName(), Font.BOLD, fFont
								.getSize()));
					}
					else
					{
						g.setFont(fFont);
					}
					final Rectangle r = Utils.drawLibelleHtml(g, rLegende.x + padLeft,
							y, s.getNomLegende(),
							HorizontalLabelPosition.LEFT,
							VerticalLabelPosition.TOP//
							, null);
					// The sample is placed left of the text, relative to the drawing's right edge
					// rather than the text position.
					final int x = (int) (getDessin().getWidth() - fDxGauche
							- rLegende.getWidth() - 15);

					s.dessineLegende(g, x, y, 10, 10);

					// The hit area extends left over the sample and 15 px wider, so hovering or
					// clicking the sample also targets the series.
					final Rectangle rr = new Rectangle(r.x
							- padLeft, r.y, r.width + 15, r.height);
					fRows.add(new LegendeRow(rr, s));
					if (s.isHighlighted())
					{
						g.setColor(Color.LIGHT_GRAY);
						g.setStroke(new BasicStroke(1f));
						g
								.drawRoundRect(rr.x - 2, rr.y - 2,
										rr.width + 4, rr.height + 4, 5, 5);
					}
					y += r.height + padding;
				}
			}

			// ajoute de légèrement de padding
			final int rectPadding = 5;
			// Adds a 5 px margin on every side; for example, a 100 x 40 box becomes 110 x 50.
			rLegende.x -= rectPadding;
			rLegende.y -= rectPadding;
			rLegende.width += 2 * rectPadding;
			rLegende.height += 2 * rectPadding;

			// Stored for hit testing, the next background fill and clamping in deplace.
			getRectangle().setRect(rLegende);

			if (fCadre)
			{
				g.setStroke(new BasicStroke(1f));
				g.setColor(fCouleurCadre);
				g.drawRoundRect(fRectangle.x, fRectangle.y, fRectangle.width,
						fRectangle.height, 10, 10);
			}
			// Selection is shown by four small squares centred on the corners.
			if (fSelected)
			{
				g.setColor(Color.DARK_GRAY.brighter());
				g.fillRoundRect(fRectangle.x - 3, fRectangle.y - 3, 6, 6, 2, 2);
				g.fillRoundRect(fRectangle.x - 3, fRectangle.y
						+ fRectangle.height - 3, 6, 6, 2, 2);
				g.fillRoundRect(fRectangle.x + fRectangle.width - 3,
						fRectangle.y - 3, 6, 6, 2, 2);
				g.fillRoundRect(fRectangle.x + fRectangle.width - 3,
						fRectangle.y + fRectangle.height - 3, 6, 6, 2, 2);
			}
			// The previous font and stroke are restored so later drawing is not affected.
			g.setFont(oldFont);
			g.setStroke(oldStroke);
		}
	}

	@Override
	public boolean isDeplacable()
	{
		return true;
	}

	/**
	 * @see fr.velvatec.graphique.IWidget#contains(Point)
	 */
	@Override
	public boolean contains(final Point pPoint)
	{
		return containsFast(pPoint);
	}

	@Override
	public boolean containsFast(final Point pPoint)
	{
		return fRectangle.contains(pPoint);
	}

	@Override
	public boolean isSelected()
	{
		return fSelected;
	}

	@Override
	public void setSelected(final boolean pSelected)
	{
		fSelected = pSelected;
	}

	/**
	 * @see fr.velvatec.graphique.IWidget#setDebutDrag(Point)
	 */
	@Override
	public void setDebutDrag(final Point pPoint)
	{
	}

	/**
	 * @param pPosY
	 */
	public void setPosY(final int pPosY)
	{
		fPosY = pPosY;
	}

	/**
	 * @see fr.velvatec.graphique.IWidget#deplace(double, double)
	 */
	@Override
	public Dimension deplace(double pDx, double pDy)
	{
		// Old values are kept so the returned Dimension reports the move actually applied.
		final int dx = fDxGauche;
		final int dy = fPosY;

		// on contrainte le delta au bord
		final Rectangle rDessin = fDessin.getBounds();
		// Deltas are clamped to the drawing bounds. For example, with x 300, width 90, drawing
		// width 400 and pDx 20, 410 exceeds 400, so pDx becomes 10.
		if (fRectangle.x + fRectangle.width + pDx > rDessin.getWidth())
		{
			pDx = rDessin.getWidth() - (fRectangle.x + fRectangle.width);
		}
		if (fRectangle.x + pDx < 0)
		{
			pDx = -fRectangle.x;
		}
		if ((fRectangle.y + fRectangle.height + pDy) > rDessin.getHeight())
		{
			pDy = rDessin.getHeight() - (fRectangle.y + fRectangle.height);
		}
		if (fRectangle.y + pDy < 0)
		{
			pDy = -fRectangle.y;
		}

		// The compound assignment narrows to int, so fractional deltas are truncated. Moving right
		// lowers the right-edge offset.
		fDxGauche -= pDx;
		fPosY += pDy;
		return new Dimension(dx - fDxGauche, -(dy - fPosY));
	}

	@Override
	public Element getDomElement(final Document doc)
	{
		final Element elt = doc.createElement(MapXmlGraph.getInstance().getNomElement(this));
		elt.setAttribute(DOM_VISIBLE, String.valueOf(fVisible));
		// x stores the right-edge offset, not an absolute coordinate.
		elt.setAttribute(DOM_X, String.valueOf(fDxGauche));
		elt.setAttribute(DOM_Y, String.valueOf(fPosY));
		elt.setAttribute(DOM_TRANSPARENCE, String.valueOf(fTransparence));

		final Element cadre = doc.createElement(DOM_CADRE);
		cadre.appendChild(XmlUtils.createColorNode(doc, this.fCouleurCadre));
		cadre.setAttribute(DOM_VISIBLE, String.valueOf(fCadre));
		elt.appendChild(cadre);
		elt
				.appendChild(XmlUtils
						.createColorNode(doc, this.fCouleurTexte));
		elt.appendChild(XmlUtils.createPoliceNode(doc, fFont));

		return elt;
	}

	@Override
	public void setProperties(final Node pNoeud)
	{
		setVisible(XmlUtils.getAttributeBooleanValue(pNoeud, DOM_VISIBLE,
				true));
		// Missing attributes fall back to visible true, offset 30, top 10 and transparency 0.
		fDxGauche = XmlUtils.getAttributeIntValue(pNoeud, DOM_X, 30);
		fPosY = XmlUtils.getAttributeIntValue(pNoeud, DOM_Y, 10);
		setTransparence((float) XmlUtils.getAttributeDoubleValue(pNoeud,
				DOM_TRANSPARENCE, 0));
		// The text colour and font are read from child nodes of the element itself; the frame
		// colour is read from the cadre child.
		setCouleurTexte(XmlUtils.getColor(pNoeud));
		setFont(XmlUtils.getPolice(pNoeud));

		final Node nCadre = XmlUtils.getFils(pNoeud, DOM_CADRE);
		if (nCadre != null)
		{
			fCadre = XmlUtils.getAttributeBooleanValue(nCadre, DOM_VISIBLE,
					true);
			setCouleurCadre(XmlUtils.getColor(nCadre));
		}
		else
		{

			// Without a cadre child, the frame flag and frame colour keep their current values and
			// a warning is logged.
			Log.getInstance().warn(
					Messages.getString("LegendeWidget.5") //$NON-NLS-1$
							+ DOM_CADRE
							+ Messages.getString("LegendeWidget.6")); //$NON-NLS-1$
		}
	}

	/**
	 * Retourne la propriété indiquant si le cadre doit être dessiné.
	 * 
	 * @return <code>true</code> si le cadre sera dessiné ; <code>
	 *         false</code> sinon.
	 */
	public boolean isCadre()
	{
		return fCadre;
	}

	/**
	 * Définit la propriété indiquant si le cadre doit être dessiné.
	 * 
	 * @param pCadre
	 *            <code>true</code> si le cadre sera dessiné ; <code>
	 *         false</code> sinon.
	 */
	public void setCadre(final boolean pCadre)
	{
		fCadre = pCadre;
	}

	/**
	 * retourne la fCouleurCadre
	 * 
	 * @return Returns the fCouleurCadre.
	 */
	public Color getCouleurCadre()
	{
		return fCouleurCadre;
	}

	/**
	 * Affecte la fCouleurCadre
	 * 
	 * @param pCouleurCadre
	 *            The fCouleurCadre to set.
	 */
	public void setCouleurCadre(final Color pCouleurCadre)
	{
		this.fCouleurCadre = pCouleurCadre;
	}

	/**
	 * Retourne la couleur dans laquelle seront dessiné les séries.
	 * 
	 * @return Retourne la couleur dans laquelle seront dessiné les séries.
	 */
	public Color getCouleurTexte()
	{
		return fCouleurTexte;
	}

	/**
	 * Affecte la couleur dans laquelle seront dessiné les séries.
	 * 
	 * @param pCouleurTexte
	 *            The fCouleurSerie to set.
	 */
	public void setCouleurTexte(final Color pCouleurTexte)
	{
		this.fCouleurTexte = pCouleurTexte;
	}

	/**
	 * Retourne le fRectangle
	 * 
	 * @return Returns the fRectangle.
	 */
	public Rectangle getRectangle()
	{
		return fRectangle;
	}

	/**
	 * retourne la fCouleurFond
	 * 
	 * @return Returns the fCouleurFond.
	 */
	public Color getCouleurFond()
	{
		return fCouleurFond;
	}

	/**
	 * Affecte la fCouleurFond
	 * 
	 * @param pCouleurFond
	 *            The fCouleurFond to set.
	 */
	public void setCouleurFond(final Color pCouleurFond)
	{
		this.fCouleurFond = pCouleurFond;
	}

	/**
	 * @return the Transparence.
	 */
	public float getTransparence()
	{
		return fTransparence;
	}

	/**
	 * @param pTransparence
	 */
	public void setTransparence(final float pTransparence)
	{
		fTransparence = pTransparence;
	}

	/**
	 * @return the Dessin.
	 */
	public JDessinGraphique getDessin()
	{
		return fDessin;
	}

	@Override
	public void mouseMoved(final MouseEvent pE)
	{
		// With Ctrl held, every series is hidden and unhighlighted, and only the one under the
		// cursor is shown and highlighted. With Shift held, all series are shown and
		// unhighlighted. Otherwise the highlight simply follows the cursor.
		for (final LegendeRow row : fRows)
		{
			if (pE.isControlDown())
			{
				fCtrlDown = true;
				row.getSerie().setVisible(false);
				row.getSerie().setHighlighted(false);
				if (row.getBounds().contains(pE.getPoint()))
				{
					if (!row.getSerie().isHighlighted())
					{
						row.getSerie().setHighlighted(true);
					}
					if (!row.getSerie().isVisible())
					{
						row.getSerie().setVisible(true);
					}
				}
			}
			else if (pE.isShiftDown())
			{
				fCtrlDown = true;
				row.getSerie().setVisible(true);
				row.getSerie().setHighlighted(false);
			}
			else
			{
				final boolean highlighted = row.getBounds().contains(
						pE.getPoint());
				if (row.getSerie().isHighlighted() != highlighted)
				{
					row.getSerie().setHighlighted(highlighted);
				}
			}
		}
		// Repaints on every move, whether or not anything changed.
		getDessin().repaint();
	}

	@Override
	public void mouseExited(final MouseEvent pE)
	{
		for (final LegendeRow row : fRows)
		{
			// Leaving the component clears every highlight; repainting goes through the series'
			// own drawing.
			if (row.getSerie().isHighlighted())
			{
				row.getSerie().setHighlighted(false);
				row.getSerie().getRepere().getDessin().repaint();
			}
		}
	}

	@Override
	public void mouseClicked(final MouseEvent pE)
	{
		for (final LegendeRow row : fRows)
		{
			if (row.getBounds().contains(pE.getPoint()))
			{
				// A single click toggles the series' visibility and highlights it.
				if (pE.getClickCount() == 1)
				{
					row.getSerie().setVisible(!row.getSerie().isVisible());
					row.getSerie().setHighlighted(true);
					row.getSerie().getRepere().getDessin().repaint();
				}
				else
				{
					// clic multiple : ouverture des propriétés du graphique
					final JFrame f = new SharedFrame();
					// The dialog is built later on the event thread, with a temporary SharedFrame
					// as its parent. It opens on the display tab, which follows the repère tabs.
					// The temporary frame is disposed and the component repainted after setVisible
					// returns.
					Runnable doRun = new Runnable() {
						@Override
						public void run() {
							final JProprietesGraphique d = new JProprietesGraphique(f, fDessin);
							d.selectAffichage();
							d.setLocationRelativeTo(pE.getComponent()); 
							d.setVisible(true);
							f.dispose();
							pE.getComponent().repaint();
						}
					};
					SwingUtilities.invokeLater(doRun);
				}

			}
		}
	}

	/**
	 * @return the DxGauche.
	 */
	public int getDxGauche()
	{
		return fDxGauche;
	}
}
