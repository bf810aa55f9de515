/*
 * Draws one or more coordinate frames, each holding data series, inside a Swing panel, together
 * with movable widgets (legend, title, axis graduations) and a cursor that follows one point of
 * one series. Zoom factors stretch a virtual drawing area. Two scroll bars with a 0 to 1,000,000
 * range set the translations fTx and fTy. Any change to zoom, translation, margins or size goes
 * through majDpix, which has every frame recompute its mapping and then repaints. Mouse events go
 * to widgets first; otherwise they place the cursor on, or highlight, the nearest series, and
 * arrow keys move the cursor or step between series. The panel prints itself, saves and restores
 * its state as XML DOM, and exports series values to CSV.
 */
package fr.velvatec.graphique;

import fr.velvatec.graphique.formatter.IFormatter;
import fr.velvatec.util.commun.ElementListenerHelper;
import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.log.Level;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.IXmlElement;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JDessinGraphique extends JPanel implements Printable, IXmlElement
{
	/**
	 * Property name passed to fElementListenerHelper when setZoom actually changes a factor; the
	 * panel itself is sent as the value.
	 */
	public static final String PROPERTY_ZOOM = "zoom";

	/**
	 * Property name fired by centre after scrolling, with the target point as the value.
	 */
	public static final String PROPERTY_CENTRE = "centre";

	// Paramètres du sauvegarde/restauration par DOM
	private final static String DOM_TITRE = "titre";
	
	/**
	 * Attribute names shared by getDomElement and setProperties; a saved document only restores a
	 * value when both sides use the same name.
	 */
	private final static String DOM_ZOOM_X = "zoomX";
	
	private final static String DOM_ZOOM_Y = "zoomY";
	
	private final static String DOM_MARGE_DROITE = "marge-droite";
	
	private final static String DOM_MARGE_GAUCHE = "marge-gauche";
	
	private final static String DOM_MARGE_HAUT = "marge-haut";
	
	private final static String DOM_MARGE_BAS = "marge-bas";
	
	private final static String DOM_TAUX_AJUSTEMENT = "taux-ajustement";

	/**
	 * Written on each frame element with its position in fReperes; setProperties uses it to choose
	 * which frame to restore into.
	 */
	private final static String DOM_INDICE = "indice";

	private final static String DOM_ORTHONORME = "orthonorme";

	private final static String DOM_BORDER_COLOR = "border-color";

	private final static String DOM_CHART_BACKGROUND_COLOR = "chart-background";

	private final static String DOM_BACKGROUND = "background";

	/**
	 * Upper bound of both scroll bars. A value v gives a translation of
	 * -size*(zoom-1)*v/1,000,000, so the full range covers exactly the extra size the zoom adds.
	 * Example: width 800, zoom 3, v = 500,000 gives fTx = -800.
	 */
	private final static int SCROLLBAR_MAX_VALUE = 1000000;
	
	/**
	 * Frames, drawn layer by layer in list order. Index 0 supplies the export titles and starts
	 * the clip union, so the list must never be empty; the constructor and setProperties each add
	 * one when needed.
	 */
	private final List<Repere> fReperes;

	private final Curseur fCurseur;
	
	/**
	 * Notified from last to first by the fire methods; addDessinListener keeps out null and
	 * duplicates.
	 */
	private final List<DessinListener> fListeners;
	
	/**
	 * The constructor puts the legend at index 0 and the title at index 1, and getLegende and
	 * getTitre cast by those positions. Inserting anything in front of them breaks both getters.
	 * Each frame's two axis graduations are appended after them.
	 */
	private final List<IWidget> fWidgets;

	private final ElementListenerHelper fElementListenerHelper = new ElementListenerHelper();
	
	/**
	 * Outer margins set by the caller; ajusteMarges adds them to the margins each frame estimates
	 * for its axes.
	 */
	private Marges fMarges;
	
	/**
	 * 1 means the plot fits the panel. A value above 1 stretches the plot by that factor and
	 * enables the matching scroll bar in setAscenseurs.
	 */
	private double fZoomX = 1;

	private double fZoomY = 1;

	/**
	 * Horizontal shift of the plot, derived from the scroll bar value in posXChanged; it is 0 or
	 * negative while the value stays in range.
	 */
	private double fTx;

	private double fTy;

	/**
	 * Null until setAscenseurs receives them; centre and positionneY use them directly.
	 */
	private transient JScrollBar fScrollBarH;
	
	private transient JScrollBar fScrollBarV;
	
	private String fTitle;
	
	/**
	 * Receives the cursor text as HTML from majCoord.
	 */
	private JTextPane fLibCoord;
	
	/**
	 * Mouse position at the start of a widget drag, moved along with the widget during the drag
	 * and null when no drag is running.
	 */
	private Point fDebutDrag;

	/**
	 * While false, setCurseur(Serie, int) and refreshCurseur return at once.
	 */
	private boolean fCurseurActif = true;

	/** Pourcentage de la hauteur Y occupée par les séries lors de l’ajustement (au moins 10). */
	private int fTauxAjustementV = 100;

	/**
	 * Selects speed-oriented rendering hints in paint instead of quality ones.
	 */
	private boolean fRenduRapide = false;

	/**
	 * When true, majCoord adds the series name after the cursor text.
	 */
	private boolean fAfficheNomCourbe;

	/**
	 * When true, setZoom gives both axes one factor and ajuster gives both axes the same bounds.
	 */
	private boolean fOrthonorme;

	/**
	 * Margins of the axis area read by horsEcran and positionneY; only ajusteMarges and
	 * setMargesAxe replace them.
	 */
	private Marges fMargesAxe;

	private Color fChartBackgroundColor;

	private Color fBorderColor;

	/**
	 * Off-screen copy of the last full drawing, used only when the cursor is not XOR. A paint that
	 * runs with fDrawImage set blits this copy instead of redrawing.
	 */
	private BufferedImage fImage;

	/**
	 * One-shot flag: paint consumes it and clears it, so the next paint redraws everything.
	 */
	private boolean fDrawImage;
	
	/**
	 * pIsCursorXOR chooses how paint draws: straight onto the screen, or into fImage. The order of
	 * steps matters. fWidgets must exist before ajouteRepere appends the graduations. The legend
	 * and title go in first to take indices 0 and 1. fReperes must exist before ajouteRepere runs
	 * majDpix over it.
	 */
	public JDessinGraphique(JTextPane plibCoord, boolean pIsCursorXOR)
	{
		super();
		
		setLayout(new GridBagLayout());
		
		// The background set here can be replaced by setProperties, whose default when the
		// attribute is absent is 0xE6 grey.
		setBackground(new Color(0xEE, 0xEE, 0xEE, 255));
		setBorderColor(Color.GRAY);
		setChartBackgroundColor(Color.WHITE);
		
		fLibCoord = plibCoord;

		fMarges = new Marges(5, 5, 5, 5);

		fCurseur = new Curseur(pIsCursorXOR);
		
		fListeners = new ArrayList<>(0);
		
		fWidgets = new ArrayList<>();

		fWidgets.add(new LegendeWidget(this));

		fWidgets.add(new TitleWidget(this));
		getTitre().setVisible(true);

		fReperes = new ArrayList<>();
		ajouteRepere();

		setZoom(1, 1);

		// Every handler first offers the event to each movable widget whose quick containment test
		// holds for the mouse point.
		addMouseListener(new MouseListener()
		{
			@Override
			public void mouseExited(MouseEvent e)
			{
				for (final IWidget widget : fWidgets)
				{
					if (widget.isDeplacable())
					{
						if (widget.containsFast(e.getPoint()))
						{
							widget.mouseExited(e);
						}
					}
				}
			}
			
			@Override
			public void mouseEntered(MouseEvent e)
			{
				for (final IWidget widget : fWidgets)
				{
					if (widget.isDeplacable())
					{
						if (widget.containsFast(e.getPoint()))
						{
							widget.mouseEntered(e);
						}
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				for (final IWidget widget : fWidgets)
				{
					if (widget.isDeplacable())
					{
						if (widget.containsFast(e.getPoint()))
						{
							widget.mouseClicked(e);
						}
					}
				}
			}
			
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Takes keyboard focus so that the key listener below gets the arrow and Escape
				// keys after a click.
				requestFocus();
				
				for (final IWidget widget : fWidgets)
				{
					if (widget.isDeplacable())
					{
						if (widget.containsFast(e.getPoint()))
						{
							widget.mousePressed(e);
							
							// A double click inside a widget is consumed once the widget has seen
							// it.
							if (e.getClickCount() == 2)
							{
								e.consume();
							}
						}
						// On a single click, every movable widget is deselected in turn. The first
						// visible one under the pointer (not a popup trigger) is selected and
						// starts a drag. The return skips the series picking below.
						if (e.getClickCount() == 1)
						{
							widget.setSelected(false);
							
							if (widget.isVisible() && widget.contains(e.getPoint()) && !e.isPopupTrigger())
							{
								widget.setSelected(true);
								widget.setDebutDrag(e.getPoint());
								fDebutDrag = e.getPoint();
								
								setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
								
								// repaint only queues a redraw, so the selected widget is also
								// drawn at once on the live graphics for immediate feedback.
								repaint();
								
								Graphics g = getGraphics();
								widget.dessine(g);
								g.dispose();
								
								return;
							}
						}
					}
				}
				
				// With Meta or Control held, a click never moves the cursor.
				if (e.isMetaDown() || e.isControlDown())
				{
					return;
				}
				
				// Looks for the visible series with the smallest distance that also returns a
				// valid index for the point. The cursor moves only when that distance is under 10.
				// Example: distances 4 and 12 pick the first series; if every distance is 10 or
				// more, the cursor stays where it was.
				Serie s = null;
				int i = -1;
				double dyMin = Double.POSITIVE_INFINITY;
				
				for (final Serie serie : getSeriesVisibles())
				{
					double dy = serie.distance(e.getPoint());
					
					if (dy < dyMin)
					{
						int indice = serie.getIndice(e.getPoint());
						
						if (indice != -1)
						{
							s = serie;
							i = indice;
							
							dyMin = dy;
						}
					}
				}
				
				if (dyMin < 10)
				{
					setCurseur(s, i);
				}
			}

			
			@Override
			public void mouseReleased (MouseEvent e)
			{
				for (final IWidget widget : fWidgets)
				{
					if (widget.isDeplacable())
					{
						if (widget.containsFast(e.getPoint()))
						{
							widget.mouseReleased(e);
						}
	
						// Applies the last offset measured from the drag start, then ends the drag
						// and clears the start point.
						if (widget.isSelected() && fDebutDrag != null)
						{
							widget.setSelected(false);
							widget.deplace(e.getPoint().getX() - fDebutDrag.getX(), e.getPoint().getY() - fDebutDrag.getY());
							fDebutDrag = null;	
							widget.setDebutDrag(null);
						}
					}
				}
	
				setCursor(Cursor.getDefaultCursor());
	
				repaint();
			}
		});
		
		
		addMouseMotionListener(new MouseMotionListener()
		{
			@Override
			public void mouseDragged(MouseEvent e)
			{
				// deplace returns how far the widget really moved. Shifting fDebutDrag by that
				// amount makes the next event measure from the new position. When several widgets
				// are selected, the last one's delta is used.
				Dimension delta = null;
				for (final IWidget widget : fWidgets)
				{
					if (widget.isDeplacable())
					{
						if (widget.containsFast(e.getPoint()))
						{
							widget.mouseDragged(e);
						}
	
						if (widget.isSelected() && fDebutDrag != null)
						{
							delta = widget.deplace(e.getPoint().getX() - fDebutDrag.getX(), e.getPoint().getY() - fDebutDrag.getY());
						}
					}
				}
				
				if (delta != null)
				{
					fDebutDrag.x += delta.width;
					fDebutDrag.y += delta.height;
				}

				repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e)
			{
				for (final IWidget widget : fWidgets)
				{
					if (widget.isDeplacable())
					{
						if (widget.containsFast(e.getPoint()))
						{
							widget.mouseMoved(e);
						}
	
						// Hovering a visible movable widget shows the hand cursor and skips the
						// highlight logic below.
						if (widget.isVisible() && widget.contains(e.getPoint()))
						{
							setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	
							return;
						}
					}
				}
				
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				
				// Highlighting by hovering works only while Shift is held. Like a click, it keeps
				// the closest valid series under a distance of 10, and repaints only when the
				// highlight changes.
				if (e.isShiftDown() == false)
				{
					return;
				}
				
				Serie s = null;
				
				double dyMin = Double.POSITIVE_INFINITY;
				
				for (final Serie serie : getSeriesVisibles())
				{
					double dy = serie.distance(e.getPoint());
					
					if (dy < dyMin)
					{
						int indice = serie.getIndice(e.getPoint());
						
						if (indice != -1)
						{
							s = serie;
							dyMin = dy;
						}
					}
				}
				
				if (dyMin < 10)
				{
					Serie old = getHighlightedSerie();
					
					if (s != old)
					{
						if (old != null)
						{
							old.setHighlighted(false);
						}
						
						s.setHighlighted(true);
						
						repaint();
					}
				}
			}
		});
		
		// Escape clears the cursor, and Control+Escape also makes every series visible. Left and
		// Right with no modifier move the cursor one index. Up and Down step through the series,
		// and with Control they show only the chosen one.
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				try
				{
					switch (e.getKeyCode())
					{
					case KeyEvent.VK_ESCAPE:
						setCurseur(null, -1);
						if (e.isControlDown())
						{
							for (final Serie s : getSeries())
							{
								s.setVisible(true);
							}
							repaint();
						}
						break;
	
					case KeyEvent.VK_LEFT:
						if (!e.isShiftDown() && !e.isMetaDown() && !e.isControlDown())
						{
							deplaceCurseur(-1);
						}
						break;
	
					case KeyEvent.VK_RIGHT:
						if (!e.isShiftDown() && !e.isMetaDown() && !e.isControlDown())
						{
							deplaceCurseur(1);
						}
						break;
					
					case KeyEvent.VK_UP:
						seriePrecedente(e.isControlDown());
						break;

					case KeyEvent.VK_DOWN:
						serieSuivante(e.isControlDown());
						break;

					}
				}
				catch (ArrayIndexOutOfBoundsException | NullPointerException _e)
				{
					
				}
			}
		});
		
		// fTx depends on the panel width, so after a resize it is recomputed from the unchanged
		// scroll value, and then the frame mappings are refreshed.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent pE)
			{
				if (fScrollBarH != null)
				{
					posXChanged(fScrollBarH.getValue());
				}

				majDpix();
			}
		});
	}

	public ElementListenerHelper getElementListenerHelper()
	{
		return fElementListenerHelper;
	}

	/**
	 * Added widgets are drawn after the frames in paint. They receive mouse events only if
	 * isDeplacable is true.
	 */
	public void addWidget(IWidget pWidget)
	{
		fWidgets.add(pWidget);
	}

	public void removeWidget(IWidget pWidget)
	{
		fWidgets.remove(pWidget);
	}
	
	protected double getTranslationH()
	{
		return fTx;
	}
	
	protected double getTranslationV()
	{
		return fTy;
	}
	
	/**
	 * Turns a scroll bar value into a horizontal shift. Example: width 1000, zoom 2, value 250,000
	 * gives fTx = -1000*1*0.25 = -250. The mappings are recomputed only when the shift changes.
	 */
	public void posXChanged(double value)
	{
		double oldTx = fTx;
		
		fTx = -getWidth() * (fZoomX - 1) * value / SCROLLBAR_MAX_VALUE;
		
		if (fTx != oldTx)
		{
			majDpix();
		}
	}

	public void posYChanged(double value)
	{
		double oldTy = fTy;
		
		// Same mapping as posXChanged but for height. It is written as a division by
		// SCROLLBAR_MAX_VALUE/(zoomY-1), so at zoomY 1 the divisor is infinite and fTy ends up as
		// -0.0.
		fTy = - getHeight() * value / (SCROLLBAR_MAX_VALUE / (fZoomY - 1));
		
		// -0.0 compares equal to 0.0, so at zoom 1 this test does not trigger a recompute.
		if (fTy != oldTy)
		{
			majDpix();
		}
	}

	/**
	 * Stores both bars but configures them only when both are non-null. It resets both to 0, so
	 * the view jumps back to the top-left corner.
	 */
	public void setAscenseurs(JScrollBar sch, JScrollBar scv)
	{
		fScrollBarH = sch;
		fScrollBarV = scv;

		if (scv == null || sch == null)
		{
			return;
		}

		sch.setMinimum(0);
		// At zoom 1 or less the range collapses to 0 and the bar is hidden at the end of the
		// method.
		if (fZoomX <= 1)
		{
			sch.setMaximum(0);
		}
		else
		{
			sch.setMinimum(0);
			sch.setMaximum(SCROLLBAR_MAX_VALUE);
		}

		// The whole range stands for (zoom-1) panel widths, so this block step scrolls one panel
		// width. Example: zoom 3 gives 500,000.
		sch.setBlockIncrement((int) (SCROLLBAR_MAX_VALUE / (fZoomX - 1)));
		// Unit step of 1000/zoom, at least 1. Example: zoom 4 gives 250.
		sch.setUnitIncrement(Math.max(1, (int) (SCROLLBAR_MAX_VALUE / (SCROLLBAR_MAX_VALUE / 1000.) / fZoomX)));
		sch.setValue(0);

		scv.setMinimum(0);
		if (fZoomY <= 1)
		{
			scv.setMaximum(0);
		}
		else
		{
			scv.setMinimum(0);
			scv.setMaximum(SCROLLBAR_MAX_VALUE);
		}

		scv.setBlockIncrement((int) (SCROLLBAR_MAX_VALUE / (fZoomY - 1)));
		scv.setUnitIncrement(Math.max(1, (int) (SCROLLBAR_MAX_VALUE / (SCROLLBAR_MAX_VALUE / 1000.) / fZoomY)));
		scv.setValue(0);

		sch.setVisible(fZoomX > 1);
		scv.setVisible(fZoomY > 1);
	}

	/**
	 * Moves the cursor by pDelta indices. It draws the cursor on the live graphics at its old
	 * position and again at its new one, without a full repaint. It runs directly on the event
	 * thread and is queued from any other thread. Only when the new point leaves the axis area
	 * does it centre the view and force a full redraw.
	 */
	private void deplaceCurseur(final int pDelta)
	{
		Runnable r = () ->
		{
			Graphics g = getGraphics();
			if (g != null) fCurseur.dessine(g, this);
			fCurseur.deplace(pDelta);
			if (g != null) fCurseur.dessine(g, this);
			majCoord();

			if (g != null) g.dispose();
			
			if (horsEcran(fCurseur.getPoint()))
			{
				centre(fCurseur.getPoint());
				fDrawImage = false;
				repaint();
			}
		};

		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater(r);
		}
	}
	
	/**
	 * Always queued on the event thread. Any html and /html tags in the series name are removed,
	 * so the name sits inside a single HTML wrapper. The tooltip leaves the name out. Without a
	 * series or point, both texts are cleared.
	 */
	private void majCoord()
	{
		SwingUtilities.invokeLater(() ->
		{
			if (fCurseur.getSerie() != null && fCurseur.getPointGraphique() != null)
			{
				if (fAfficheNomCourbe)
				{
					fLibCoord.setText("<html><span style='white-space:nowrap'>" + fCurseur + " (" + fCurseur.getSerie().getNom().replaceAll("</*html>", "") + ")</span></html>");
				}
				else
				{
					fLibCoord.setText("<html>" + fCurseur + "</html>");
				}
				fLibCoord.setToolTipText("<html>" + fCurseur + "</html>");
			}
			else
			{
				fLibCoord.setText(null);
				fLibCoord.setToolTipText(null);
			}
		});
	}

	public boolean isAfficheNomCourbe()
	{
		return fAfficheNomCourbe;
	}

	public void setAfficheNomCourbe(boolean pAfficheNomCourbe)
	{
		fAfficheNomCourbe = pAfficheNomCourbe;
	}

	/**
	 * Moves the cursor to index pIndice of pSerie; a null series clears it. Every series loses its
	 * highlight and only pSerie gets it back. The view is centred if the point falls outside the
	 * axis area. A full repaint follows every call, with fDrawImage reset so no stale buffer is
	 * reused.
	 */
	public void setCurseur(final Serie pSerie, final int pIndice)
	{
		if (fCurseurActif == false)
		{
			return;
		}

		Runnable r = () ->
		{
			Graphics g = getGraphics();
			if (g != null && fCurseur != null) fCurseur.dessine(g, JDessinGraphique.this);
			
			for (Serie s : getSeries())
			{
				s.setHighlighted(false);
			}
			
			fCurseur.setSerie(pSerie);
			
			if (pSerie != null)
			{
				pSerie.setHighlighted(true);
			}

			fCurseur.setIndiceValeur(pIndice);
			if (g != null) fCurseur.dessine(g, JDessinGraphique.this);
			majCoord();

			if (g != null) g.dispose();
			
			if (horsEcran(fCurseur.getPoint()))
			{
				centre(fCurseur.getPoint());
			}
			
			fDrawImage = false;
			repaint();
		};

		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater(r);
		}
	}

	public double getZoomX()
	{
		return fZoomX;
	}
	
	public double getZoomY()
	{
		return fZoomY;
	}
	
	/**
	 * Does nothing when both factors are unchanged. In orthonormal mode the factor that changed
	 * wins: if X differs it is copied to Y, otherwise Y is copied to X. Example: current 2/2, call
	 * (2, 4), and both become 4. The scroll bars are then reset, the view centred on the cursor
	 * point (ignored when null), the frames remapped, and PROPERTY_ZOOM fired.
	 */
	public void setZoom(double zoomX, double zoomY)
	{
		if (fZoomX != zoomX || fZoomY != zoomY)
		{
			if (fOrthonorme)
			{
				if (fZoomX != zoomX)
				{
					fZoomX = zoomX;
					fZoomY = zoomX;
				}
				else
				{
					fZoomX = zoomY;
					fZoomY = zoomY;
				}
			}
			else
			{
				fZoomX = zoomX;
				fZoomY = zoomY;
			}
			

			// MaJ des ascenseurs
			setAscenseurs(fScrollBarH, fScrollBarV);
			if (fCurseur != null)
			{
				centre(fCurseur.getPoint());
			}

			majDpix();
			
			fElementListenerHelper.fireValueChanged(PROPERTY_ZOOM, this);
		}
	}

	/**
	 * Adds to the frame at the given index (which must exist), tells the DessinListeners, and
	 * attaches a listener that forwards renames and repaints on colour or visibility changes. Each
	 * call attaches a new listener, so adding the same series twice attaches two.
	 */
	public void ajouterSerie(int pIndiceRepere, Serie c)
	{
		getRepere(pIndiceRepere).ajouterSerie(c);
		
		fireSerieAdded(c);
		
		repaint();
		
		c.addSerieListener(new SerieListener()
		{
			@Override
			public void serieRenamed(Serie serie)
			{
				fireSerieRenamed(serie);
			}

			@Override
			public void serieColorChanged(Serie serie)
			{
				repaint();
			}

			@Override
			public void serieVisibilityChanged(Serie pSerie)
			{
				repaint();
			}
		});
	}
	
	/**
	 * Same steps as ajouterSerie, but the frame receives the series through insererSerie.
	 */
	public void insererSerie(int pIndiceRepere, Serie c)
	{
		getRepere(pIndiceRepere).insererSerie(c);
		
		fireSerieAdded(c);
		
		repaint();
		
		c.addSerieListener(new SerieListener()
		{
			@Override
			public void serieRenamed(Serie serie)
			{
				fireSerieRenamed(serie);
			}

			@Override
			public void serieColorChanged(Serie serie)
			{
				repaint();
			}

			@Override
			public void serieVisibilityChanged(Serie pSerie)
			{
				repaint();
			}
		});
	}
	
	public void ajouterSeries(int pIndiceRepere, List<? extends Serie> series)
	{
		for (final Serie c : series)
		{
			ajouterSerie(pIndiceRepere, c);
		}
	}

	public void insererSeries(int pIndiceRepere, List<? extends Serie> series)
	{
		for (final Serie c : series)
		{
			insererSerie(pIndiceRepere, c);
		}
	}

	/**
	 * Clears the cursor even when it sat on a different series.
	 */
	public void supprimerSerie(int pIndiceRepere, Serie c)
	{
		getRepere(pIndiceRepere).supprimerSerie(c);
		
		setCurseur(null, -1);
		
		fireSerieRemoved(c);
		
		repaint();
	}

	public Curseur getCurseur()
	{
		return fCurseur;
	}
	
	/**
	 * Only switches the flag; a cursor already shown stays where it is.
	 */
	public void setCurseur(boolean pActif)
	{
		fCurseurActif = pActif;
	}
	
	/**
	 * Goes straight to paint, which fills the whole background itself.
	 */
	@Override
	public void update(Graphics g)
	{
		paint(g);
	}
	
	/**
	 * Only page 0 exists. The panel is painted at its own size into an image, which is then scaled
	 * into the page's imageable area.
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pi)
	{
		if (pi >= 1)
		{
			return Printable.NO_SUCH_PAGE;
		}

		Image img = this.createImage(getWidth(), getHeight());
		
		Graphics2D gr = (Graphics2D) img.getGraphics();
		
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		gr.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		gr.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
		gr.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		gr.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		
		paint(gr);
	
		g.drawImage(img, (int) pf.getImageableX(), (int)pf.getImageableY(), (int)pf.getImageableWidth(), (int)pf.getImageableHeight(), null);
	
		gr.dispose();
	
		return Printable.PAGE_EXISTS;
	}

	/**
	 * When fDrawImage is set, the stored image is blitted and the cursor drawn on top. Otherwise a
	 * non-XOR cursor gets a fresh buffer that receives the whole drawing and is then copied to the
	 * screen; with an XOR cursor the drawing goes straight to the screen. Each layer is drawn for
	 * all frames before the next, so axes of one frame lie over the series of another. Any
	 * Throwable is printed and not passed on.
	 */
	@Override
	public void paint(Graphics pGraphics)
	{
		if (fDrawImage)
		{
			pGraphics.drawImage(fImage, 0, 0, null);
			pGraphics.setClip(new Rectangle(0, 0, getWidth(), getHeight()));
			fCurseur.dessine(pGraphics, this, false);
			fDrawImage = false;
			return;
		}
		
		Graphics2D g;
		if (fCurseur.isXOR() == false)
		{
			fImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			fCurseur.dessine(pGraphics, this, false);
	
			// Image tampon contenant l’image des séries pour effacer le curseur (pas en XOR)
			g = (Graphics2D) fImage.getGraphics();
		}
		else
		{
			g = (Graphics2D) pGraphics;
		}

		try
		{
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	
			if (fRenduRapide)
			{
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
				g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
				g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
				g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
			}
			else
			{
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
				g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			}
			
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
	
			for (final Repere r : fReperes)
			{
				g.setColor(fChartBackgroundColor);
				g.fillRect(r.getDrawingRectangle().x, r.getDrawingRectangle().y, r.getDrawingRectangle().width, r.getDrawingRectangle().height);
				
				g.setColor(fBorderColor);
				g.drawRect(r.getDrawingRectangle().x, r.getDrawingRectangle().y, r.getDrawingRectangle().width, r.getDrawingRectangle().height);
			}

			for (final Repere r : fReperes)
			{
				// Series of every frame are clipped to the union of all frame rectangles, cut down
				// to the current clip.
				r.setClip(getClipSeries(pGraphics.getClipBounds()));
			}
			
			for (final Repere r : fReperes)
			{
				r.dessineFonds(g);
			}
	
			for (final Repere r : fReperes)
			{
				r.dessineQuadrillage(g);
			}

			for (final Repere r : fReperes)
			{
				r.dessineSeries(g);
			}
			
			for (final Repere r : fReperes)
			{
				r.dessineAxes(g);
			}
			
			for (IWidget widget : fWidgets)
			{
				widget.dessine(g);
			}
			
			if (fCurseur.isXOR() == false)
			{
				// Copie de l’image
				pGraphics.drawImage(fImage, 0, 0, null);
			}

			// Dessin du curseur après copie
			fCurseur.dessine(pGraphics, this, false);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Only the buffer's graphics are disposed; the caller owns pGraphics.
			if (fCurseur.isXOR() == false)
			{
				g.dispose();
			}
		}
	}

	/**
	 * Asks for a repaint that reuses fImage rather than redrawing. It makes sense only after a
	 * full non-XOR paint has filled that image.
	 */
	public void drawImage()
	{
		fDrawImage = true;
		repaint();
	}

	public Color getChartBackgroundColor()
	{
		return fChartBackgroundColor;
	}

	public void setChartBackgroundColor(Color pChartBackgroundColor)
	{
		fChartBackgroundColor = pChartBackgroundColor;
	}

	public Color getBorderColor()
	{
		return fBorderColor;
	}

	public void setBorderColor(Color pBorderColor)
	{
		fBorderColor = pBorderColor;
	}

	/**
	 * Null counts as visible. Example: width 800, left margin 50, right margin 20, so x = 790 is
	 * past 780 and is off screen.
	 */
	public boolean horsEcran(Point p)
	{
		if (p == null) return false;

		return p.getX() < fMargesAxe.getGauche() || p.getX() > this.getWidth() - fMargesAxe.getDroite() || p.getY() < fMargesAxe.getHaut() || p.getY() > this.getHeight() - fMargesAxe.getBas();
	}

	/**
	 * Finds the scroll value that puts p at the middle of a width of pWidth. t is the absolute
	 * offset needed, and it is scaled to the bar's range. Example: width 1000, zoom 2, fTx 0, x
	 * 900 gives t = 400 and value 400,000, hence fTx = -400 and x lands at 500. The scroll bar
	 * clamps values below its minimum. The clamped value is read back, so fTx matches what the bar
	 * shows.
	 */
	public void centre(Point p, int pWidth)
	{
		if (p == null) return;
		
		double t = (-fTx + p.getX() - pWidth / 2.);

		t *= SCROLLBAR_MAX_VALUE;
		double valeur = t / (pWidth * (fZoomX - 1));
		valeur = Math.min(valeur, fScrollBarH.getMaximum());
		fScrollBarH.setValue((int) Math.round(valeur));
		posXChanged(fScrollBarH.getValue());

		t = (-fTy + p.getY() - getHeight() / 2.);
		t *= SCROLLBAR_MAX_VALUE;
		valeur = t / (getHeight() * (fZoomY - 1));
		valeur = Math.min(valeur, fScrollBarV.getMaximum());
		// The vertical value is truncated, while the horizontal one above is rounded.
		fScrollBarV.setValue((int) valeur);
		posYChanged(fScrollBarV.getValue());
		
		fElementListenerHelper.fireValueChanged(PROPERTY_CENTRE, p);
	}

	public void centre(Point p)
	{
		centre(p, getWidth());
	}

	public void addDessinListener(DessinListener l)
	{
		if (l != null && !fListeners.contains(l))
		{
			fListeners.add(l);
		}
	}

	public void removeDessinListener(DessinListener l)
	{
		fListeners.remove(l);
	}

	/**
	 * Walking backwards lets a listener remove itself during its callback without any other
	 * listener being skipped.
	 */
	public void fireSerieAdded(Serie s)
	{
		for (int i = fListeners.size() - 1; i >= 0; i--)
		{
			fListeners.get(i).serieAdded(this, s);
		}
	}

	public void fireSerieRemoved(Serie s)
	{
		for (int i = fListeners.size() - 1; i >= 0; i--)
		{
			fListeners.get(i).serieRemoved(this, s);
		}
	}

	public void fireSerieRenamed(Serie serie)
	{
		for (int i = fListeners.size() - 1; i >= 0; i--)
		{
			fListeners.get(i).serieRenamed(this, serie);
		}
	}

	public void firePropertiesChanged()
	{
		for (int i = fListeners.size() - 1; i >= 0; i--)
		{
			fListeners.get(i).propertiesChanged(this);
		}
	}
	
	/**
	 * Zoom steps double or halve a factor; zooming out never goes below 1. Example: 3 becomes 1.5,
	 * then 1.
	 */
	public void zoomXPlus()
	{
		setZoom(fZoomX * 2, fZoomY);
	}

	public void zoomYPlus()
	{
		setZoom(fZoomX, fZoomY * 2);
	}

	public void zoomXMoins()
	{
		setZoom(Math.max(1, fZoomX / 2), fZoomY);
	}

	public void zoomYMoins()
	{
		setZoom(fZoomX, Math.max(1, fZoomY / 2));
	}

	/**
	 * Each frame clears its own series, then the cursor is cleared, because it could point at data
	 * that is gone.
	 */
	public void effacerSeries()
	{
		for (final Repere repere : fReperes)
		{
			repere.effacerSeries();
		}
		setCurseur(null, -1);
	}

	public void supprimerSeries()
	{
		for (final Repere repere : fReperes)
		{
			repere.supprimerSeries();
		}
		setCurseur(null, -1);
	}
	
	/**
	 * Graduations are left out because they belong to the frame axes and ajouteRepere recreates
	 * them. Colours are stored as signed ARGB ints. The background is stored both as an attribute
	 * and as a colour child node.
	 */
	@Override
	public Element getDomElement(Document doc)
	{
		Element root = doc.createElement(MapXmlGraph.getInstance().getNomElement(JDessinGraphique.class));
		
		// Widgets sauf les graduations
		for (final IWidget widget : fWidgets)
		{
			if (widget instanceof Graduation == false)
			{
				root.appendChild(widget.getDomElement(doc));
			}
		}

		if (fTitle != null)
		{
			root.setAttribute(DOM_TITRE, fTitle);
		}

		root.setAttribute(DOM_ZOOM_X, String.valueOf(fZoomX));
		root.setAttribute(DOM_ZOOM_Y, String.valueOf(fZoomY));
		root.setAttribute(DOM_MARGE_DROITE, String.valueOf(fMarges.getDroite()));
		root.setAttribute(DOM_MARGE_GAUCHE, String.valueOf(fMarges.getGauche()));
		root.setAttribute(DOM_MARGE_HAUT, String.valueOf(fMarges.getHaut()));
		root.setAttribute(DOM_MARGE_BAS, String.valueOf(fMarges.getBas()));
		root.setAttribute(DOM_TAUX_AJUSTEMENT, String.valueOf(fTauxAjustementV));
		root.setAttribute(DOM_ORTHONORME, String.valueOf(fOrthonorme));
		root.setAttribute(DOM_BORDER_COLOR, String.valueOf(fBorderColor.getRGB()));
		root.setAttribute(DOM_BACKGROUND, String.valueOf(getBackground().getRGB()));
		root.setAttribute(DOM_CHART_BACKGROUND_COLOR, String.valueOf(fChartBackgroundColor.getRGB()));
		
		root.appendChild(XmlUtils.createColorNode(doc, getBackground()));

		// Reperes
		int i = 0;
		for (final Repere repere : fReperes)
		{
			Element elt = repere.getDomElement(doc);
			// Numbers frames 0, 1, 2… in list order; setProperties relies on this order.
			elt.setAttribute(DOM_INDICE, String.valueOf(i++));
			root.appendChild(elt);
		}
		
		return root;
	}
	
	/**
	 * Orthonormal mode is restored before the zoom so that setZoom ties the factors. Frames are
	 * restored before widgets, and the adjustment rate after the frames, because
	 * setTauxAjustementV may run ajuster over them.
	 */
	@Override
	public void setProperties(Node pNoeud)
	{
		setTitle(XmlUtils.getAttributeStringValue(pNoeud, DOM_TITRE, getTitle()));

		setOrthonorme(XmlUtils.getAttributeBooleanValue(pNoeud, DOM_ORTHONORME, fOrthonorme));

		setZoom(XmlUtils.getAttributeDoubleValue(pNoeud, DOM_ZOOM_X, 1.),
				XmlUtils.getAttributeDoubleValue(pNoeud, DOM_ZOOM_Y, 1.));
		
		setMarges(new Marges(
			XmlUtils.getAttributeDoubleValue(pNoeud, DOM_MARGE_GAUCHE, 0.),
			XmlUtils.getAttributeDoubleValue(pNoeud, DOM_MARGE_HAUT, 0.),
			XmlUtils.getAttributeDoubleValue(pNoeud, DOM_MARGE_BAS, 0.),
			XmlUtils.getAttributeDoubleValue(pNoeud, DOM_MARGE_DROITE, 0.)));

		// Couleur de fond
		setBackground(XmlUtils.getColor(pNoeud));

		// Reperes
		Node n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(Repere.class));
		int ind = -1;
		while (n != null)
		{
			Node attr;
			if ((attr = n.getAttributes().getNamedItem(DOM_INDICE)) != null)
			{
				// Creation d’un repère si nécessaire
				if ((ind = Utilitaire.parseInt(attr.getNodeValue())) >= fReperes.size())
				{
					ajouteRepere();
				}
				getRepere(ind).setProperties(n);
			}
			n = XmlUtils.getFrereSuivant(n, n.getNodeName());
		}
		// ind stays -1 when no frame element carried an index.
		if (ind < 0)
		{
			Log.getInstance().warn(Messages.getString("JDessinGraphique.11") + MapXmlGraph.getInstance().getNomElement(Repere.class) + Messages.getString("JDessinGraphique.12")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Widgets sauf les graduations
		for (final IWidget widget : fWidgets)
		{
			if (widget instanceof Graduation == false)
			{
				// Each widget is matched to a child element by its mapped name; a missing element
				// only logs a warning.
				n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(widget));

				if (n != null)
				{
					widget.setProperties(n);
				}
				else
				{
					Log.getInstance().log(Level.WARN, Messages.getString("JDessinGraphique.13") + MapXmlGraph.getInstance().getNomElement(widget.getClass()) + Messages.getString("JDessinGraphique.14")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		// Keeps at least one frame, which getClipSeries and the exports need.
		if (fReperes.isEmpty())
		{
			ajouteRepere();
		}
		
		setTauxAjustementV(XmlUtils.getAttributeIntValue(pNoeud, DOM_TAUX_AJUSTEMENT, 100));

		// Couleur du cadre
		setBorderColor(new Color(XmlUtils.getAttributeIntValue(pNoeud, DOM_BORDER_COLOR, Color.GRAY.getRGB())));

		// Couleur de fond du tracé
		setChartBackgroundColor(new Color(XmlUtils.getAttributeIntValue(pNoeud, DOM_CHART_BACKGROUND_COLOR, Color.WHITE.getRGB())));

		// Couleur de fond global
		setBackground(new Color(XmlUtils.getAttributeIntValue(pNoeud, DOM_BACKGROUND, new Color(0xE6, 0xE6, 0xE6).getRGB())));
	}

	/**
	 * Writes nothing for an empty list. The caller's list is sorted in place by name, with null
	 * treated as "". Curves are grouped by their step dx. Each group writes a header row and then
	 * one row per step from the group minimum to its maximum. Groups come out in HashMap order,
	 * which is undefined. Other series follow as blocks of x;y pairs. The text is written as
	 * UTF-8, with .csv added if the name lacks it.
	 */
	public void saveValeursSeries(String pNomFic, double xMin, double xMax, List<Serie> series) throws IOException
	{
		if (series.isEmpty())
		{
			return;
		}
		
		StringWriter sw = new StringWriter(10000);
		
		PrintWriter pw = new PrintWriter(sw);
		
		String title = getRepere(0).getAxeH().getEtiquetteEtUnit();
		pw.print(title == null ? "" : title.replaceAll("<[^>]*>", "")); //$NON-NLS-1$ //$NON-NLS-2$
	
		series.sort((pS1, pS2) -> (pS1.getNom() == null ? "" : pS1.getNom()).compareTo(pS2.getNom() == null ? "" : pS2.getNom()));
		
		class CourbesIndices
		{
			final List<Courbe> courbes = new ArrayList<>();
			double xMin = Double.MAX_VALUE;
			double xMax = -Double.MAX_VALUE;
		}
		
		Map<Double, CourbesIndices> mapCourbes = new HashMap<>();
		List<Serie> autresSeries = new ArrayList<>();

		for (final Serie s : series)
		{
			if (s instanceof Courbe)
			{
				Courbe c = (Courbe) s;
				CourbesIndices ci;
				if ((ci = mapCourbes.get(c.getDx())) == null)
				{
					mapCourbes.put(c.getDx(), ci = new CourbesIndices());
				}

				ci.courbes.add(c);

				double cMin = c.getXMin();
				double cMax = c.getXMax();

				if (cMin < ci.xMin)
				{
					ci.xMin = cMin;
				}
				
				if (cMax > ci.xMax)
				{
					ci.xMax = cMax;
				}
			}
			else
			{
				autresSeries.add(s);
			}
		}

		for (final Map.Entry<Double, CourbesIndices> entry : mapCourbes.entrySet())
		{
			List<Courbe> courbes = entry.getValue().courbes;
			
			for (final Serie s : courbes)
			{
				// Tags are stripped, and ³ and ² become 3 and 2. The unit is appended only when
				// the name is non-null. Example: name Débit with unit m³/h gives ";Débit (m3/h)".
				pw.print(";" + (s.getNom() == null ? "" : s.getNom().replaceAll("<[^>]*>", "") + (s.getRepere().getAxeV().getUnit() == null ? "" : (" (" +  s.getRepere().getAxeV().getUnit()).replaceAll("<[^>]*>", "").replace('³', '3').replace('²', '2') + ")"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			pw.println();

			Courbe c = courbes.get(0);

			IFormatter formatter = c.getRepere().getAxeH().getGraduation().getFormatter();
			double min = entry.getValue().xMin;
			double max = entry.getValue().xMax;
			
			// x grows by the group's step. Example: min 0, max 1, step 0.25 gives 5 rows.
			for (double x = min; x <= max; x += entry.getKey())
			{
				pw.print(formatter.format(x));
				
				for (final Courbe cc : courbes)
				{
					// An index outside the curve, or a NaN value, leaves the cell empty.
					int indice = cc.getIndicePourX(x);
					
					if (indice >= 0 && indice < cc.size())
					{
						double val = cc.getY(indice);
						
						if (Double.isNaN(val))
						{
							pw.print(";");
						}
						else
						{
							// %g uses the default locale, so a decimal comma is turned back into a
							// dot.
							pw.print(String.format(";%g", val).replace(',', '.'));
						}
					}
					else
					{
						pw.print(";");
					}
				}
				pw.println();
			}
		}
		
		for (final Serie s : autresSeries)
		{
			pw.println();
			pw.println(s.getRepere().getAxeH().getEtiquette().replaceAll("<[^>]*>", "") + ";" + (s.getNom() == null ? "" : s.getNom().replaceAll("<[^>]*>", ""))); //$NON-NLS-1$ //$NON-NLS-2$
			
			int n = s.size();
			for (int i = 0; i < n; i++)
			{
				pw.print(String.format("%g;%g", s.getX(i), s.getY(i)).replace(',', '.')); //$NON-NLS-1$
				
				pw.println();
			}

		}

		pw.flush();
		
		if (!pNomFic.toLowerCase().endsWith(".csv")) //$NON-NLS-1$
		{
			pNomFic += ".csv"; //$NON-NLS-1$
		}

		Utilitaire.saveEncode(pNomFic, sw.toString(), "UTF-8"); //$NON-NLS-1$
		pw.close();
	}
	
	/**
	 * Index-based export. An optional date column comes first, then the label column, then one
	 * column per series. Rows run from max(0, iMin) to min(nb-1, iMax), where nb is the largest
	 * series size. Example: iMin -5, iMax 10, sizes 4 and 7 give rows 0 to 6. A shorter series is
	 * padded with 0. The text is written as ISO-8859-1.
	 */
	public void saveValeursSeries(String pNomFic, String[] pDateLabels, List<String> pLabels, int iMin, int iMax, List<Serie> series) throws IOException
	{
		StringWriter sw = new StringWriter(10000);
		
		PrintWriter pw = new PrintWriter(sw);
		
		String title = getRepere(0).getAxeH().getEtiquetteEtUnit();
		
		pw.print(title == null ? "" : title.replaceAll("<[^>]*>", "")); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (pDateLabels != null)
			pw.print(";"); //$NON-NLS-1$

		pw.print("Labels"); //$NON-NLS-1$
		
		int nb = 0;
		
		for (final Serie s : series)
		{
			pw.print(";" + (s.getNom() == null ? "" : s.getNom().replaceAll("<[^>]*>", "") + (s.getRepere().getAxeV().getUnit() == null ? "" : (" (" +  s.getRepere().getAxeV().getUnit()).replaceAll("<[^>]*>", "").replace('³', '3').replace('²', '2') + ")"))); //$NON-NLS-1$ //$NON-NLS-2$
			nb = Math.max(nb, s.size());
		}

		pw.println();
		
		// With no series, only the header was built and no file is written.
		if (series.isEmpty())
		{
			return;
		}
		
		for (int i = Math.max(0, iMin); i <= Math.min(nb - 1, iMax); i++)
		{
			if (pDateLabels != null)
			{
				pw.print(i < pDateLabels.length ? pDateLabels[i] : ""); //$NON-NLS-1$
				pw.print(";"); //$NON-NLS-1$
			}
			
			pw.print(i < pLabels.size() ? pLabels.get(i) : ""); //$NON-NLS-1$
			
			for (final Serie s : series)
			{
				double val = (i < s.size() ? s.getY(i) : 0);
				
				pw.print(String.format(";%g", val).replace(',', '.')); //$NON-NLS-1$
			}
			
			pw.println();
		}

		pw.flush();
		
		if (!pNomFic.toLowerCase().endsWith(".csv")) //$NON-NLS-1$
		{
			pNomFic += ".csv"; //$NON-NLS-1$
		}

		Utilitaire.saveEncode(pNomFic, sw.toString(), "ISO-8859-1"); //$NON-NLS-1$
		pw.close();
	}
	
	/**
	 * Starts from the first highlighted series and does nothing if none is highlighted. It walks
	 * forward cyclically and takes the first cursorable series within size-1 steps. Example: 4
	 * series with index 3 highlighted checks 0, 1 and 2. A cursor on the old series is carried
	 * over at the same x: old xMin 10 with index 5 gives x = 15, and with new xMin 12 that becomes
	 * index 3. With alone, only the target series stays visible.
	 */
	protected void serieSuivante(boolean alone)
	{
		List<Serie> series = alone ? getSeries() : getSeriesVisibles();

		if (series.isEmpty())
		{
			return;
		}

		Serie old = null;
		Serie serie = null;
		for (Serie s : series)
		{
			if (s.isHighlighted())
			{
				old = s;
				break;
			}
		}

		if (old == null)
		{
			return;
		}

		int i = series.indexOf(old);
		for (int n = 1; n < series.size(); n++)
		{
			int j = (i + n) % series.size();

			if (series.get(j).isCursorable())
			{
				serie = series.get(j);
				break;
			}
		}
		
		if (serie != null && serie != old)
		{
			int indiceValeur = -1;
			if (fCurseurActif && fCurseur.getSerie() == old)
			{
				indiceValeur = fCurseur.getIndiceValeur();
			}
			
			if (alone)
			{
				for (final Serie s : series)
				{
					s.setVisible(false);
				}
				serie.setVisible(true);
			}
			else
			{
				old.setHighlighted(false);
			}
			
			if (fCurseurActif && fCurseur.getSerie() == old)
			{
				double val = indiceValeur + old.getXMin();

				setCurseur(serie, (int) (val - serie.getXMin()));
			}
			else
			{
				serie.setHighlighted(true);
			}
			
			repaint();
		}
	}

	/**
	 * Mirror of serieSuivante walking backwards. Adding series.size() keeps the modulo
	 * non-negative: size 4, i 0, n 1 gives j = 3.
	 */
	protected void seriePrecedente(boolean alone)
	{
		List<Serie> series = alone ? getSeries() : getSeriesVisibles();

		if (series.isEmpty())
		{
			return;
		}

		Serie old = null;
		Serie serie = null;
		for (Serie s : series)
		{
			if (s.isHighlighted())
			{
				old = s;
				break;
			}
		}

		if (old == null)
		{
			return;
		}

		int i = series.indexOf(old);
		for (int n = 1; n < series.size(); n++)
		{
			int j = (series.size() + i - n) % series.size();

			if (series.get(j).isCursorable())
			{
				serie = series.get(j);
				break;
			}
		}
		
		if (serie != null && serie != old)
		{
			int indiceValeur = -1;
			if (fCurseurActif && fCurseur.getSerie() == old)
			{
				indiceValeur = fCurseur.getIndiceValeur();
			}

			if (alone)
			{
				for (final Serie s : series)
				{
					s.setVisible(false);
				}
				serie.setVisible(true);
			}
			else
			{
				old.setHighlighted(false);
			}

			if (fCurseurActif && fCurseur.getSerie() == old)
			{
				double val = indiceValeur + old.getXMin();

				setCurseur(serie, (int) (val - serie.getXMin()));
			}
			else
			{
				serie.setHighlighted(true);
			}

			repaint();
		}
	}

	protected boolean isLegendeVisible()
	{
		return getLegende().isVisible();
	}

	public Repere getRepere(int pIndice)
	{
		return fReperes.get(pIndice);
	}

	/**
	 * Builds a new list on each call, frame by frame, so changing it does not touch the frames.
	 */
	public List<Serie> getSeries()
	{
		List<Serie> series = new ArrayList<>();

		for (final Repere r : fReperes)
		{
			series.addAll(r.getSeries());
		}

		return series;
	}

	/**
	 * The x range is shared by all frames and taken from the display bounds of series with at
	 * least one point, visible or not. The y range is computed per frame, including visible
	 * backgrounds that have bounds. Infinite values are ignored. With no non-empty series the
	 * bounds are left unchanged.
	 */
	public void ajuster()
	{
		List<Serie> series = new ArrayList<>();
		
		for (final Repere repere : fReperes)
		{
			series.addAll(repere.getSeries());
		}
		
		int nbVis = 0;
		double xMin = Double.POSITIVE_INFINITY;
		double xMax = Double.NEGATIVE_INFINITY;

		for (final Serie s : series)
		{
			if (s.size() > 0)
			{
				nbVis++;

				if (s.getXMinAff() < xMin && !Double.isInfinite(s.getXMinAff()))
				{
					xMin = s.getXMinAff();
				}

				if (s.getXMaxAff() > xMax && !Double.isInfinite(s.getXMaxAff()))
				{
					xMax = s.getXMaxAff();
				}
			}
		}

		if (nbVis == 0) return;

		// A single x value is widened by 1 on each side: 5..5 becomes 4..6.
		if (xMin == xMax)
		{
			xMin -= 1;
			xMax += 1;
		}

		if (xMin == Double.NEGATIVE_INFINITY || xMax == Double.POSITIVE_INFINITY)
		{
			xMin = -1;
			xMax = 1;
		}
		
		for (final Repere repere : fReperes)
		{
			double yMin = Double.POSITIVE_INFINITY;
			double yMax = Double.NEGATIVE_INFINITY;

			for (final Serie s : repere.getSeries())
			{
				if (s.size() > 0)
				{
					if (s.getYMin() < yMin && !Double.isInfinite(s.getYMin()))
					{
						yMin = s.getYMin();
					}

					if (s.getYMax() > yMax && !Double.isInfinite(s.getYMax()))
					{
						yMax = s.getYMax();
					}
				}
			}

			// Même principe concernant YMin / YMax des fonds
			for (final Fond f : repere.getFonds())
			{
				if (f.hasYMinMax() && f.isVisible())
				{
					if (f.getYMin() < yMin && !Double.isInfinite(f.getYMin()))
					{
						yMin = f.getYMin();
					}

					if (f.getYMax() > yMax && !Double.isInfinite(f.getYMax()))
					{
						yMax = f.getYMax();
					}
				}
			}
			
			// Stretches the top so the series fill only the adjustment rate. Example: yMin 0, yMax
			// 50, rate 50 gives yMax 100, so the series occupy the lower half.
			yMax = yMin + (yMax - yMin) * 100. / getTauxAjustementV();

			// A frame with no finite y values gets -1..1.
			if (yMin == Double.POSITIVE_INFINITY || yMax == Double.NEGATIVE_INFINITY)
			{
				yMin = -1;
				yMax = 1;
			}
			
			if (fOrthonorme)
			{
				double min = Math.min(xMin, yMin);
				double max = Math.max(xMax, yMax);
				repere.setBornes(min, max, min, max);
			}
			else
			{
				repere.setBornes(xMin, xMax, yMin, yMax);
			}
		}
	}

	public void ajusterPlageCourante()
	{
		for (final Repere repere : fReperes)
		{
			repere.ajusterPlageCourante();
		}
	}
	
	/**
	 * Adding the second frame lowers the rate to 50 only if it is still 100, which also reruns
	 * ajuster. The new graduations become widgets so they are drawn and get mouse events. Returns
	 * the new frame's index.
	 */
	public int ajouteRepere()
	{
		Repere r = new Repere(this);
		fReperes.add(r);
		
		if (fReperes.size() == 2 && fTauxAjustementV == 100)
		{
			setTauxAjustementV(50);
		}
		
		fWidgets.add(r.getAxeH().getGraduation());
		fWidgets.add(r.getAxeV().getGraduation());
		
		majDpix();
		
		return fReperes.size() - 1;
	}

	/**
	 * Removes the frame's two graduations from the widgets, so they are neither drawn nor saved
	 * any more.
	 */
	public void supprimerRepere(int pIndice)
	{
		Repere r = fReperes.get(pIndice);
		fReperes.remove(pIndice);
		
		fWidgets.remove(r.getAxeH().getGraduation());
		fWidgets.remove(r.getAxeV().getGraduation());
		
		majDpix();
	}

	public List<Repere> getReperes()
	{
		return fReperes;
	}

	public void setLibCoord(JTextPane pLibCoord)
	{
		fLibCoord = pLibCoord;
	}

	public void effacerSeries(int pIndiceRepere)
	{
		getRepere(pIndiceRepere).effacerSeries();
		setCurseur(null, -1);
	}

	public LegendeWidget getLegende()
	{
		return (LegendeWidget) fWidgets.get(0);
	}

	public void setLegende(boolean pLegende)
	{
		getLegende().setVisible(pLegende);
		repaint();
	}

	public Marges getMarges()
	{
		return fMarges;
	}

	/**
	 * fMargesAxe is not rebuilt here; it changes only through ajusteMarges or setMargesAxe.
	 */
	public void setMarges(Marges pMarges)
	{
		fMarges = pMarges;
		
		majDpix();
	}

	public Marges getMargesAxe()
	{
		return fMargesAxe;
	}
	
	public void setMargesAxe(Marges pMargesAxe)
	{
		fMargesAxe = pMargesAxe;
		
		majDpix();
	}

	public int getTauxAjustementV()
	{
		return fTauxAjustementV;
	}

	/**
	 * Raises the rate to at least 10: 5 becomes 10. Only a real change reruns ajuster and
	 * repaints.
	 */
	public void setTauxAjustementV(int pTauxAjustementV)
	{
		pTauxAjustementV = Math.max(pTauxAjustementV, 10);
		
		if (fTauxAjustementV != pTauxAjustementV)
		{
			fTauxAjustementV = pTauxAjustementV;
			
			ajuster();
			
			repaint();
		}
	}

	/**
	 * Needs at least one frame. With a null clip, the bounds of the union of all frame rectangles
	 * are returned.
	 */
	public Rectangle getClipSeries(Rectangle pClip)
	{
		Rectangle2D clipSerie2D = fReperes.get(0).getDrawingRectangle();
		
		for (int i = 1; i < fReperes.size(); i++)
		{
			clipSerie2D = clipSerie2D.createUnion(fReperes.get(i).getDrawingRectangle());
		}
		
		if (pClip == null) return clipSerie2D.getBounds();
		
		return clipSerie2D.createIntersection(pClip).getBounds();
	}

	public String getTitle()
	{
		return fTitle;
	}

	public void setTitle(String pTitle)
	{
		fTitle = pTitle;
		repaint();
	}

	public TitleWidget getTitre()
	{
		return (TitleWidget) fWidgets.get(1);
	}

	/**
	 * Reapplies the current series and index, which redraws the cursor and refreshes its text.
	 */
	public void refreshCurseur()
	{
		if (fCurseurActif == false) return;
		
		if (fCurseur != null)
		{
			setCurseur(fCurseur.getSerie(), fCurseur.getIndiceValeur());
		}
	}
	
	public boolean isRenduRapide()
	{
		return fRenduRapide;
	}

	public void setRenduRapide(boolean pRenduRapide)
	{
		fRenduRapide = pRenduRapide;
	}

	public JScrollBar getScrollBarH()
	{
		return fScrollBarH;
	}

	public List<Serie> getSeriesVisibles()
	{
		List<Serie> series = new ArrayList<>();
		
		for (final Repere r : fReperes)
		{
			for (final Serie s : r.getSeries())
			{
				if (s.isVisible())
				{
					series.add(s);
				}
			}
		}

		return series;
	}

	public List<Serie> getSeriesActives()
	{
		List<Serie> series = new ArrayList<>();
		
		for (final Repere r : fReperes)
		{
			series.addAll(r.getSeriesActives());
		}

		return series;
	}

	/**
	 * Scrolls vertically so that value y on pAxe lands at pixel row pos; non-finite y is ignored.
	 * Example: height 500, zoom 2, margins 20 top and 30 bottom, axis 0..100 DIRECT, y 25, pos
	 * 100. Then dy = 75, 75/100*950 = 712.5, +20-100 gives 632.5, so the value is -632. Clamped to
	 * -500, it gives scroll value 1,000,000.
	 */
	public void positionneY(double y, int pos, Axe pAxe)
	{
		if (Double.isFinite(y) == false) return;

		double max;
		double min;
		if (pAxe.getScaleFunction() != null)
		{
			max = pAxe.getScaleFunction().transform(pAxe.getMax());
			min = pAxe.getScaleFunction().transform(pAxe.getMin());
			
			y = pAxe.getScaleFunction().transform(y);
		}
		else
		{
			max = pAxe.getMax();
			min = pAxe.getMin();
		}

		double dy;
		if (pAxe.getSens().equals(Sens.DIRECT))
			dy = max - y;
		else
			dy = y - min;

		double value = (int) -(dy / (max - min) * (this.getZoomY() * this.getHeight() - fMargesAxe.getHaut() - fMargesAxe.getBas()) + fMargesAxe.getHaut() - pos);
		
		// Keeps the shift between 0 and -(zoom-1)*height, the range the scroll bar can show.
		value = Math.min(0, value);
		value = Math.max(value, -this.getHeight() * (this.getZoomY() - 1));

		value = -(value * SCROLLBAR_MAX_VALUE / this.getHeight() / (this.getZoomY() - 1));
		
		fScrollBarV.setValue((int) value);
		// The unclamped double goes to posYChanged, not the value read back from the bar.
		posYChanged(value);

		repaint();
	}

	/**
	 * Renvoie la liste des fonds attachés à tous les repères.
	 */
	public List<Fond> getFonds()
	{
		List<Fond> fonds = new ArrayList<>();
		
		for (final Repere r : fReperes)
		{
			fonds.addAll(r.getFonds());
		}
		
		return fonds;
	}

	public boolean isOrthonorme()
	{
		return fOrthonorme;
	}

	/**
	 * Existing zoom factors are left as they are; the tie between axes applies from the next
	 * setZoom.
	 */
	public void setOrthonorme(boolean pOrthonorme)
	{
		if (fOrthonorme != pOrthonorme)
		{
			fOrthonorme = pOrthonorme;
			majDpix();
		}
	}

	/**
	 * Runs the frame update twice over every frame, then repaints. If a
	 * ConcurrentModificationException occurs, it waits 100 ms and starts again, with no limit on
	 * retries.
	 */
	protected void majDpix()
	{
		try
		{
			for (final Repere r : fReperes)
			{
				r.majDpix();
			}

			// Deuxième passe
			for (final Repere r : fReperes)
			{
				r.majDpix();
			}
		}
		catch (ConcurrentModificationException e)
		{
			// Nouvel essai après une modification concurrente
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e1)
			{
			}
			majDpix();
		}
		
		repaint();
	}

	/**
	 * For each side it takes the largest estimate among the frames and adds the outer margin.
	 * Example: left estimates 40 and 55 with outer 5 give 60. Mappings are not recomputed here.
	 */
	public void ajusteMarges()
	{
		double gauche = 0;
		double droite = 0;
		double haut = 0;
		double bas = 0;

		for (final Repere r : fReperes)
		{
			Marges m = r.estimeMarge();
			haut = Math.max(haut, m.getHaut());	
			droite = Math.max(droite, m.getDroite());
			bas = Math.max(bas, m.getBas());
			gauche = Math.max(gauche, m.getGauche());
		}
		
		fMargesAxe = new Marges(haut + fMarges.getHaut(), droite + fMarges.getDroite(), bas + fMarges.getBas(), gauche + fMarges.getGauche());
	}

	/**
	 * Other size changes reach majDpix through the componentResized listener.
	 */
	@Override
	public void setSize(Dimension pD)
	{
		super.setSize(pD);
		
		majDpix();
	}

	/**
	 * Only visible series are checked, so a highlighted hidden series gives null.
	 */
	public Serie getHighlightedSerie()
	{
		for (final Serie serie : getSeriesVisibles())
		{
			if (serie.isHighlighted())
			{
				return serie;
			}
		}

		return null;
	}
}
