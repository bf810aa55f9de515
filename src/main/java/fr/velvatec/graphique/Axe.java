/*
 * Base of the chart axes: it keeps an axis's value range, label, unit, colour, font, scale
 * function and graduation, and leaves drawing and value/pixel conversion to the horizontal and
 * vertical subclasses. Every range change goes through setBornes. It applies the configured limits
 * and the log floor, copies the result onto linked axes and, when anything changed, fires
 * PROPERTY_BORNES and asks the drawing to recompute its pixel mapping with majDpix. An axis
 * attached to a master ignores its own setBornes calls and receives the master's range directly.
 * Settings can be written to and read back from a DOM element, with the graduation stored as a
 * child element.
 */
package fr.velvatec.graphique;

import fr.velvatec.graphique.pixeltransformer.PixelTransformer;
import fr.velvatec.util.commun.ElementListenerHelper;
import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.IXmlElement;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Gere un axe dans un graphique.
 * 
 */
public abstract class Axe
		implements IXmlElement
{
	/**
	 * Property name sent to listeners whenever the range or the scale function is set.
	 */
	public final static String PROPERTY_BORNES = "BORNES"; //$NON-NLS-1$

	/**
	 * Smallest minimum kept when the scale is a Log10Function and the minimum is zero or negative.
	 */
	public static final double MIN_LOG = 1e-10;

	private final static String DOM_VISIBLE = "visible"; //$NON-NLS-1$

	private final static String DOM_MAX = "max"; //$NON-NLS-1$

	private final static String DOM_MIN = "min"; //$NON-NLS-1$

	private final static String DOM_SENS = "sens"; //$NON-NLS-1$

	private final static String DOM_ETIQUETTE = "etiquette"; //$NON-NLS-1$

	private final static String DOM_UNIT = "unite"; //$NON-NLS-1$

	private final Repere fRepere;

	/**
	 * Axes that follow this one; setBornes copies each new range straight into their fields.
	 */
	private final List<Axe> fLinkedAxes;

	protected final JDessinGraphique fDessin;

	protected Sens fSens = Sens.DIRECT;

	protected String fEtiquette;

	protected String fUnit;

	protected Graduation fGraduation;

	protected ScaleFunction fScaleFunction;

	protected boolean fVisible = true;

	protected Color fCouleur = Color.BLACK;

	protected Color fCouleurEtiquette;

	protected Font fPolice = Utilitaire.FONT_PLAIN_12;

	protected PixelTransformer fPixelTransformer;

	final ElementListenerHelper fElementListenerHelper;

	private double fMin;

	private double fMax;

	private Double fBorneMinAutorisee;

	private Double fBorneMaxAutorisee;

	/**
	 * Ceiling for fMin: after setBornes the range always starts at or below this value, and
	 * positive infinity leaves the minimum free.
	 */
	private double fMinMax = Double.POSITIVE_INFINITY;

	/**
	 * Floor for fMax; negative infinity leaves the maximum free.
	 */
	private double fMaxMin = Double.NEGATIVE_INFINITY;

	/**
	 * Pixel coordinate of the axis line, used as the row by AxeH and as the column by AxeV.
	 */
	private int fPosition;

	/**
	 * Non-null while this axis is attached to another one; setBornes then returns at once.
	 */
	private Axe fMaster;

	public Axe(JDessinGraphique p,
	    Repere pRepere)
	{
		fDessin = p;
		fRepere = pRepere;
		fLinkedAxes = new ArrayList<Axe>();
		fElementListenerHelper = new ElementListenerHelper();
		// Runs after the list and the listener helper exist because setBornes uses both. The
		// fields start at 0.0, so this range always counts as a change: the event fires and
		// majDpix is called on the repere's drawing during construction.
		setBornes(-1, -1);
	}

	/**
	 * With setIntervalleMini(0, 10), a later setBornes(2, 5) gives the range 0 to 10, because the
	 * range is widened to cover [pMinMax, pMaxMin]. The limits take effect only at the next
	 * setBornes.
	 */
	public void setIntervalleMini(double pMinMax,
	    double pMaxMin)
	{
		fMinMax = pMinMax;
		fMaxMin = pMaxMin;
	}

	public void addLinkedAxe(Axe pAxe)
	{
		fLinkedAxes.add(pAxe);
		// Must run before fMaster is set below, otherwise setBornes on the linked axis would
		// return without doing anything.
		pAxe.setBornes(fMin, fMax);
		pAxe.getGraduation().setTaille(getGraduation().getTaille());
		pAxe.getGraduation().setOrientation(getGraduation().getOrientation());
		// The linked axis copies the master's tick layout for whichever distribution mode is
		// active.
		switch (getGraduation().getRepartition())
		{
			case INTERVALLE:
				pAxe.getGraduation().setIntervalle(getGraduation().getIntervalle());
				break;
			case NOMBRE:
				pAxe.getGraduation().setNombre(getGraduation().getNombre());
				break;
			case POSITIONS:
				pAxe.getGraduation().setPositions(getGraduation().getPositions());
				break;
		}
		pAxe.fMaster = this;
		// A linked horizontal axis keeps only its line: no ticks, label or unit.
		if (pAxe instanceof AxeH)
		{
			pAxe.getGraduation().setVisible(false);
			pAxe.setEtiquette(""); //$NON-NLS-1$
			pAxe.setUnit(""); //$NON-NLS-1$
		}
	}

	public Axe getMaster()
	{
		return fMaster;
	}

	public void removeLinkedAxe(Axe pAxe)
	{
		// The detached axis keeps the last range it received.
		fLinkedAxes.remove(pAxe);
		pAxe.fMaster = null;
	}

	public List<Axe> getLinkedAxes()
	{
		return fLinkedAxes;
	}

	public String getEtiquette()
	{
		return fEtiquette;
	}

	public void setEtiquette(String e)
	{
		fEtiquette = e;
	}

	/**
	 * Methode dessinant l'axe dans un Graphics.
	 * 
	 * @param g
	 *          Graphics dans lequel s'effectue le dessin.
	 */
	protected void dessine(Graphics g)
	{
		if (!fVisible)
			return;
		// The font is restored after drawing; the colour set here stays on the Graphics.
		Font oldFont = g.getFont();
		g.setFont(getActualFont());
		g.setColor(fCouleur);
		dessineAxe(g);
		g.setFont(oldFont);
	}

	/**
	 * Methode dessinant l'axe dans un Graphics.
	 * 
	 * @param g
	 *          Graphics dans lequel s'effectue le dessin.
	 */
	protected abstract void dessineAxe(Graphics g);

	public void setBornes(double pMin,
	    double pMax)
	{
		// Linked axes take their range only from their master.
		if (fMaster != null)
			return;
		double oldMin = fMin;
		double oldMax = fMax;
		// The allowed bounds widen rather than narrow the range: with fBorneMinAutorisee 0 and
		// pMin 5, fMin becomes 0.
		if (fBorneMinAutorisee != null)
		{
			fMin = Math.min(fBorneMinAutorisee.doubleValue(), pMin);
		}
		else
		{
			fMin = pMin;
		}
		// on ne garde que les reelles positifs en cas de log
		if ((fScaleFunction != null) && (fScaleFunction instanceof Log10Function) && (fMin <= 0))
		{
			// On a log scale, any minimum at or below zero becomes MIN_LOG.
			fMin = Math.max(fMin, MIN_LOG);
		}
		if (fBorneMaxAutorisee != null)
		{
			fMax = Math.max(fBorneMaxAutorisee.doubleValue(), pMax);
		}
		else
		{
			fMax = pMax;
		}
		// Applied after the log floor, so the minimum-interval limits have the last word.
		fMin = Math.min(fMinMax, fMin);
		fMax = Math.max(fMaxMin, fMax);
		// Exact comparison: listeners and majDpix are skipped when the new range equals the old
		// one.
		if ((fMin != oldMin) || (fMax != oldMax))
		{
			if (!fLinkedAxes.isEmpty())
			{
				for (Axe axe : fLinkedAxes)
				{
					// Fields are written directly because the linked axes' own setBornes would
					// return on their non-null master. Their listeners are not notified.
					axe.fMin = fMin;
					axe.fMax = fMax;
				}
			}
			fElementListenerHelper.fireValueChanged(PROPERTY_BORNES, this);
			fRepere.getDessin().majDpix();
		}
	}

	public ElementListenerHelper getElementListenerHelper()
	{
		return fElementListenerHelper;
	}

	public double getMin()
	{
		return fMin;
	}

	public double getMax()
	{
		return fMax;
	}

	public Repere getRepere()
	{
		return fRepere;
	}

	protected JDessinGraphique getDessin()
	{
		return fDessin;
	}

	public abstract double valToPix(double val);

	public abstract double pixToVal(int pix);

	public ScaleFunction getScaleFunction()
	{
		return fScaleFunction;
	}

	protected void setScaleFunction(ScaleFunction pScaleFunction)
	{
		ScaleFunction oldScaleFunction = fScaleFunction;
		fScaleFunction = pScaleFunction;
		// on ne garde que les reelles positifs en cas de log
		if ((fScaleFunction != null) &&
		    (fScaleFunction instanceof Log10Function) &&
		    (fMin <= 0))
		{
			// Unlike setBornes, this only raises fMin and does not copy it to linked axes.
			fMin = Math.max(fMin, MIN_LOG);
		}
		// on envoie un évènement même si pas de modification de l'échelle ...
		fElementListenerHelper.fireValueChanged(PROPERTY_BORNES, this);
		// on ne recalcule que si modification de l'échelle ...
		if (oldScaleFunction != pScaleFunction) fRepere.getDessin().majDpix();
	}

	protected boolean isVisible()
	{
		return fVisible;
	}

	protected void setVisible(boolean etat)
	{
		fVisible = etat;
	}

	public Color getCouleur()
	{
		return fCouleur;
	}

	public void setCouleur(Color c)
	{
		this.fCouleur = c;
	}

	public void setPolice(Font f)
	{
		fPolice = f;
	}

	protected Font getFont()
	{
		return fPolice;
	}

	@Override
	public Element getDomElement(Document doc)
	{
		Element root = doc.createElement(MapXmlGraph.getInstance().getNomElement(this));
		root.appendChild(XmlUtils.createColorNode(doc, fCouleur));
		root.setAttribute(DOM_ETIQUETTE, fEtiquette);
		root.setAttribute(DOM_UNIT, fUnit);
		root.setAttribute(DOM_MIN, String.valueOf(fMin));
		root.setAttribute(DOM_MAX, String.valueOf(fMax));
		// The direction is stored as its ordinal, so the order of the Sens constants must not
		// change for saved documents to reload correctly.
		root.setAttribute(DOM_SENS, String.valueOf(fSens.ordinal()));
		root.appendChild(XmlUtils.createPoliceNode(doc, fPolice));
		root.setAttribute(DOM_VISIBLE, String.valueOf(fVisible));
		root.appendChild(fGraduation.getDomElement(doc));
		return root;
	}

	@Override
	public void setProperties(Node pNoeud)
	{
		// An ordinal outside the Sens constants throws ArrayIndexOutOfBoundsException.
		fSens = Sens.values()[XmlUtils.getAttributeIntValue(pNoeud, DOM_SENS, 0)];
		setEtiquette(XmlUtils.getAttributeStringValue(pNoeud, DOM_ETIQUETTE, "?")); //$NON-NLS-1$
		setUnit(XmlUtils.getAttributeStringValue(pNoeud, DOM_UNIT, "?")); //$NON-NLS-1$
		// Goes through setBornes, so the saved range is subject to the limits, the log floor and
		// the master check. Missing attributes give -1 and 1.
		setBornes(
				XmlUtils.getAttributeDoubleValue(pNoeud, DOM_MIN, -1),
		    XmlUtils.getAttributeDoubleValue(pNoeud, DOM_MAX, 1));
		setVisible(XmlUtils.getAttributeBooleanValue(pNoeud, DOM_VISIBLE, true));
		setCouleur(XmlUtils.getColor(pNoeud));
		setPolice(XmlUtils.getPolice(pNoeud));
		// The child is found by the element name the mapping gives for the current graduation
		// object. Without that child the graduation keeps its settings and a warning is logged.
		Node n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(fGraduation));
		if (n != null)
			fGraduation.setProperties(n);
		else
			Log.getInstance().warn(Messages.getString("Axe.7") + MapXmlGraph.getInstance().getNomElement(fGraduation) + Messages.getString("Axe.8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public Graduation getGraduation()
	{
		return fGraduation;
	}

	public Sens getSens()
	{
		return fSens;
	}

	public void setSens(Sens pSens)
	{
		fSens = pSens;
		fRepere.getDessin().majDpix();
	}

	public abstract Direction getDirection();

	public Color getCouleurEtiquette()
	{
		return fCouleurEtiquette;
	}

	public void setCouleurEtiquette(Color pCouleurEtiquette)
	{
		fCouleurEtiquette = pCouleurEtiquette;
	}

	public int getPosition()
	{
		return fPosition;
	}

	public void setPosition(int pPosition)
	{
		fPosition = pPosition;
	}

	public PixelTransformer getPixelTransformer()
	{
		return fPixelTransformer;
	}

	public void setPixelTransformer(PixelTransformer pPixelTransformer)
	{
		fPixelTransformer = pPixelTransformer;
	}

	public void setBorneMinAutorisee(Double pBorneMinAutorisee)
	{
		fBorneMinAutorisee = pBorneMinAutorisee;
	}

	public void setBorneMaxAutorisee(Double pBorneMaxAutorisee)
	{
		fBorneMaxAutorisee = pBorneMaxAutorisee;
	}

	/**
	 * Subclasses return the repere's position value for the perpendicular axis.
	 */
	public abstract double getPositionAutreAxe();

	public Font getActualFont()
	{
		// on vérifie la taille actuelle du graphe, si elle est proche de celle de
		// la police on adapte la taille ...
		if ((getDessin().getHeight() > 0) &&
		    ((getDessin().getHeight() / getFont().getSize()) < 8))
		{
			// Integer division: a height of 80 with a 12-point font gives 6, below 8, so a font of
			// 80 / 8 = 10 points is returned. A height of 0 keeps the configured font.
			return new Font(getFont().getFontName(), getFont().getStyle(), getDessin().getHeight() / 8);
		}
		return getFont();
	}

	/**
	 * Size the label takes when drawn, computed without drawing it.
	 */
	public abstract Rectangle2D empriseEtiquette(Graphics pGraphics);

	public String getUnit()
	{
		return fUnit;
	}

	public void setUnit(String pUnit)
	{
		fUnit = pUnit;
	}

	public String getEtiquetteEtUnit()
	{
		StringBuilder sb = new StringBuilder();
		// Returns null when both the label and the unit are null or blank. Otherwise the text is
		// rebuilt without any <html> wrapper and wrapped once at the end.
		if ((fEtiquette == null) || (fEtiquette.trim().length() == 0))
		{
			if ((fUnit != null) && (fUnit.trim().length() != 0))
			{
				// Pas encore d'étiquette, mais une unité.
				if (fUnit.startsWith("<html>")) //$NON-NLS-1$
				{
					// Tags are stripped only when the text starts with <html>; these patterns
					// contain no regex metacharacters, so they match literally.
					String unit = fUnit.replaceAll("<html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
					unit = unit.replaceAll("</html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
					sb.append(unit.trim());
				}
				else
				{
					sb.append(fUnit.trim());
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			if (fEtiquette.startsWith("<html>")) //$NON-NLS-1$
			{
				String etiquette = fEtiquette.replaceAll("<html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
				etiquette = etiquette.replaceAll("</html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append(etiquette);
			}
			else
			{
				// The label is kept untrimmed, while the unit is trimmed.
				sb.append(fEtiquette);
			}
			// Ajout de l'unité.
			if ((fUnit != null) && (fUnit.trim().length() > 0))
			{
				if (fUnit.startsWith("<html>")) //$NON-NLS-1$
				{
					String unit = fUnit.replaceAll("<html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
					unit = unit.replaceAll("</html>", ""); //$NON-NLS-1$ //$NON-NLS-2$
					sb.append(" (").append(unit.trim()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					// Label Temps with unit s gives <html>Temps (s)</html>; a unit alone gives
					// <html>s</html>.
					sb.append(" (").append(fUnit.trim()).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return "<html>" + sb + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
