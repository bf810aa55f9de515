package fr.velvatec.graphique;

import fr.velvatec.util.commun.Bornes;
import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.commun.UnmodifiableVector;
import fr.velvatec.util.commun.Vecteur;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Courbe simple (une série en fonction du temps).<br>
 * Les principales caractéristiques de la courbe sont : une valeur de temps de
 * départ, un pas de temps entre chaque index et un vecteur de valeurs.
 *
 */
public class Courbe extends Serie {

	/**
	 * Les valeurs numériques de la série
	 */
	protected Vecteur fY;

	/**
	 * Le pas de temps entre chaque point.
	 */
	private double fDx;

	/**
	 * When false, clear() leaves the values untouched; clearDirect still empties them.
	 */
	private boolean fEffacable = true;

	private ITypeDessin fTypeDessin;

	public Courbe(String nom, double pXMin, double pDX) {
		super(nom);
		fDx = pDX;
		if (pDX < 0.0) {
			throw new IllegalArgumentException(Messages.getString("Courbe.0") + pDX + ")."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		xMin = pXMin;

		// Every Courbe starts with a polyline drawing style; the style is replaced through
		// setTypeDessin.
		fY = new Vecteur(1000, 1000);

		fTypeDessin = new PolyLigne();
	}

	/**
	 * @return Vrai si le vecteur des valeurs peut être effacé
	 */
	public boolean isEffacable() {
		return fEffacable;
	}

	/**
	 * @param effacable
	 *            Vrai si le vecteur des valeurs peut être effacé par la méthode
	 *            clear
	 */
	public void setEffacable(boolean effacable) {
		fEffacable = effacable;
	}

	/**
	 * Remplace la valeur à un index allant de 0 à size() du vecteur de valeur
	 *
	 * @param indice
	 *            : valeur de 0 à size()
	 */
	public void setValue(int indice, double valY) {
		// Réinitialise les bornes
		if (indice == 0) {
			yMin = Double.POSITIVE_INFINITY;
			yMax = Double.NEGATIVE_INFINITY;
		}

		if (indice == fY.size()) {
			// Ajout en fin
			fY.ajouter(valY);
		} else if (indice > fY.size()) {
			// Ajout en fin avec NaN
			for (int i = fY.size(); i < indice; i++) {
				fY.ajouter(Double.NaN);
			}
			fY.ajouter(valY);

		} else if (indice < fY.size()) {
			// Remplacement normal
			fY.set(indice, valY);
		}

		// xMax is the abscissa of the last index. For example, dx 0.5, xMin 10 and 4 points give
		// 11.5.
		xMax = fDx * (fY.size() - 1) + xMin;
		if (!Double.isNaN(valY)) {
			yMin = Math.min(yMin, valY);
			yMax = Math.max(yMax, valY);
		}
	}

	/**
	 * Permet de remplacer le vecteur de valeurs par un autre (attention,
	 * réutilisation).
	 *
	 * @param v
	 */
	public void setValuesDirect(Vecteur v) {
		// The vector is stored without copying, so later changes to it by the caller show in the
		// curve.
		fY = v;

		// Met à jour le min et le max
		xMax = fDx * (fY.size() - 1) + xMin;
		majMinMaxY();
	}

	/**
	 * Permet de remplacer le vecteur de valeurs par un autre (attention,
	 * réutilisation).
	 *
	 * @param d
	 */
	public void setValuesDirect(double[] d) {
		setValuesDirect(new UnmodifiableVector(d));
	}

	/**
	 * Remplace une valeur et dessine le dernier segment. utile en temps réel pour
	 * optimiser le tracé. <br>
	 * ATTENTION : Pas de remplissage...
	 *
	 * @param indice
	 * @param valY
	 * @param g
	 */
	public void setValue(int indice, double valY, Graphics g) {
		setValue(indice, valY);

		// Trace une ligne si possible
		if (size() > 1 && fRepere != null) {
			double x0 = fRepere.getAxeH().valToPix(getX(size() - 2));
			double y0 = fRepere.getAxeV().valToPix(getY(size() - 2));
			double x1 = fRepere.getAxeH().valToPix(getX(size() - 1));
			double y1 = fRepere.getAxeV().valToPix(getY(size() - 1));

			if (Double.isFinite(y1) && Double.isFinite(y0)) {
				g.setColor(fCouleur);
				g.drawLine((int) x0, (int) y0, (int) x1, (int) y1);
			}
		}
	}

	/**
	 * Dessine la courbe entre les abscisses pXMin et pXMax.
	 */
	@Override
	public void dessine(Graphics g, double pXMin, double pXMax, int pPasAffichage) {
		if (!isVisible() || fRepere == null || this.size() == 0) {
			return;
		}

		try {
			// Exceptions thrown while drawing are swallowed, so one faulty series does not stop
			// the rest of the chart.
			fTypeDessin.dessine(this, g, pXMin, pXMax, pPasAffichage);
		} catch (Exception e) {
		}

	}

	/**
	 * @return Le nombre de points en ordonnée
	 */
	@Override
	public int size() {
		return fY.size();
	}

	/**
	 * Donne l'abscisse pour un index.
	 *
	 * @return L'abscisse
	 */
	@Override
	public double getX(int indice) {
		return fDx * indice + this.getXMin();
	}

	/**
	 * @param pX
	 *            : Valeur de l'abscisse
	 * @return L'index associé (arrondi par défaut)
	 */
	public int getIndicePourX(double pX) {
		// Truncates toward zero, so an X before xMin between -dx and 0 still maps to 0. A dx of 0
		// gives an infinite quotient.
		return (int) ((pX - this.getXMin()) / fDx);
	}

	@Override
	public double getY(int indice) {
		return fY.get(indice);
	}

	/**
	 * Efface une valeur.
	 *
	 * @param indice
	 */
	@Override
	public void remove(int indice) {
		fY.supprime(indice);

		majMinMaxY();
	}

	/**
	 * Efface toutes les valeurs si la courbe est effaçable
	 *
	 * @see #isEffacable()
	 */
	@Override
	public void clear() {
		if (fEffacable) {
			fY.clear();
			xMax = xMin;
			yMin = Double.POSITIVE_INFINITY;
			yMax = Double.NEGATIVE_INFINITY;
		}
	}

	/**
	 * Efface toutes les valeurs
	 */
	public void clearDirect() {
		setValuesDirect(new double[0]);
	}

	/**
	 * @return Le pas de temps entre chaque point
	 */
	public double getDx() {
		return fDx;
	}

	/**
	 * Retaille. ATTENTION : Efface !
	 *
	 * @param dx
	 *            : le nouveau pas de temps
	 */
	public void setDx(double dx) {
		// Changing dx invalidates every abscissa, so the values are cleared even when the curve is
		// not erasable. The erasable flag is restored afterwards.
		if (fDx != dx) {
			boolean tmp = fEffacable;
			setEffacable(true);
			clear();
			setEffacable(tmp);
			fDx = dx;
		}
	}

	/**
	 * Supprime le premier point (utile pour les graphiques défilants).
	 */
	public void removeFirst() {
		// The bounds are rescanned only when the removed point held one of them, which keeps the
		// common case cheap. A NaN never matches here.
		boolean kBornes = (yMin == fY.get(0)) || (yMax == fY.get(0));

		fY.supprime(0);
		// xMin moves by one step dx, so the abscissas stay consistent for scrolling charts.
		xMin += fDx;
		xMax += fDx;

		if (kBornes) {
			yMin = Double.POSITIVE_INFINITY;
			yMax = Double.NEGATIVE_INFINITY;

			for (int i = fY.size() - 1; i >= 0; i--) {
				double valY = fY.get(i);

				if (!Double.isNaN(valY)) {
					yMin = Math.min(yMin, valY);
					yMax = Math.max(yMax, valY);
				}
			}

		}
	}

	public void setXMin(double pMin) {
		xMin = pMin;
		xMax = fDx * (fY.size() - 1) + xMin;
	}

	/**
	 * @param p
	 *            : un point à l'écran
	 * @return L'index de la valeur située à gauche du point. la valeur retournée ne
	 *         peut être que dans les bornes du vecteur.
	 */
	public int getIndiceGauche(Point p) {
		if (p == null) {
			return -1;
		}
		if (this.size() < 2) {
			return -1;
		}

		double x0 = this.getX(0);
		double deltaX = fRepere.getAxeH().pixToVal(p.x) - x0;

		// Blocage sur abscisse minimale
		if (deltaX < 0) {
			deltaX = 0;
		}

		// Truncates to the point on the left, clamped to 0..size-1. getIndice adds 0.5 to pick the
		// nearest point instead.
		return (int) Math.max(Math.min((deltaX / fDx), this.size() - 1), 0);
	}

	@Override
	public int getIndice(Point p) {
		if (p == null) {
			return -1;
		}
		if (this.size() < 2) {
			return -1;
		}

		double x0 = this.getX(0);
		double deltaX = fRepere.getAxeH().pixToVal(p.x) - x0;

		// Blocage sur abscisse minimale
		if (deltaX < 0) {
			deltaX = 0;
		}
		return (int) Math.max(Math.min((deltaX / fDx + 0.5), this.size() - 1), 0);
	}

	@Override
	public PointGraphique get(int pIndice) {
		return new PointCourbe(this.getX(pIndice), this.getY(pIndice));
	}

	/**
	 * Calcul la distance minimale entre la série (sous forme d'une polyligne
	 * théorique) et le point pointé par la souris.
	 *
	 * @return distance du point
	 */
	@Override
	public double distance(Point pPoint) {
		int ig = getIndiceGauche(pPoint);
		if (ig == -1) {
			return Double.POSITIVE_INFINITY;
		}
		int id = ig + 1;
		if (id >= this.size()) {
			return Math.sqrt(Math.pow(fRepere.getAxeV().valToPix(getY(ig)) - pPoint.getY(), 2)
					+ Math.pow(fRepere.getAxeH().valToPix(getX(ig)) - pPoint.getX(), 2));
		} else {
			// Cas où deux points existent & calcul de la hauteur du triangle
			// (x,y)/couple droit gauche

			// Point de gauche
			double xg = fRepere.getAxeH().valToPix(getX(ig));
			double xd = fRepere.getAxeH().valToPix(getX(id));
			double x = pPoint.x;
			double yg = fRepere.getAxeV().valToPix(getY(ig));
			double yd = fRepere.getAxeV().valToPix(getY(id));
			double y = pPoint.y;

			double a = Math.sqrt(Math.pow(xg - xd, 2) + Math.pow(yg - yd, 2)); // c'est la base
			double b = Math.sqrt(Math.pow(xd - x, 2) + Math.pow(yd - y, 2)); // à droite
			double c = Math.sqrt(Math.pow(xg - x, 2) + Math.pow(yg - y, 2)); // à gauche

			double p = 0.5 * (a + b + c);

			// Heron's formula gives the triangle area; 2 × area / base is the distance from the
			// mouse to the segment line. Two segment points on the same pixel give a = 0 and
			// divide by zero.
			return 2.0 * Math.sqrt(p * (p - a) * (p - b) * (p - c)) / a;
		}
	}

	/**
	 * vecteur des valeurs en ordonnée NE PAS UTILISER POUR MODIFICATION
	 *
	 * @return Les valeurs Y
	 */
	public Vecteur getValues() {
		return this.fY;
	}

	/**
	 * Remplace les valeurs du vecteur
	 *
	 * @param v
	 *            : Les nouvelles valeurs (recopie)
	 */
	public void setValues(Vecteur v) {
		if (v == null) {
			fY = new Vecteur(1, 1);
		} else {
			// Copies into a new vector with one extra slot of capacity, so the caller's vector is
			// not shared.
			fY = new Vecteur(v.size() + 1, 100);
			fY.ajouter(v);
		}

		xMax = fDx * (fY.size() - 1) + xMin;

		// Met à jour le min et le max
		majMinMaxY();
	}

	/**
	 * @return Le style de trait pour dessiner
	 * @see ITypeDessin
	 */
	public ITypeDessin getTypeDessin() {
		return fTypeDessin;
	}

	/**
	 * Modifie le style de trait pour dessiner.
	 *
	 * @param pTypeDessin
	 * @see ITypeDessin
	 */
	public void setTypeDessin(ITypeDessin pTypeDessin) {
		fTypeDessin = pTypeDessin;
	}

	public void ajoute(double valY) {
		fY.ajouter(valY);

		xMax = fDx * (fY.size() - 1) + xMin;
		if (!Double.isNaN(valY)) {
			yMin = Math.min(yMin, valY);
			yMax = Math.max(yMax, valY);
		}
	}

	public void recopie(Courbe pCourbe) {
		this.xMax = pCourbe.xMax;
		this.xMin = pCourbe.xMin;
		this.fDx = pCourbe.fDx;

		this.yMax = pCourbe.yMax;
		this.yMin = pCourbe.yMin;

		this.fNom = pCourbe.fNom;
		this.fTypeDessin = pCourbe.fTypeDessin;

		// Copies the values, but shares the drawing style with the source curve.
		this.fY = new Vecteur(pCourbe.fY.toArray());
	}

	public void decalerPlageAffichage(int pI) {
	}

	@Override
	public Bornes bornesY(double pXMin, double pXMax) {
		if (size() == 0) {
			return null;
		}

		// The floor and ceil include the points just outside the window, so the bounds cover the
		// segments that cross its edges.
		int iMin = Math.max(0, (int) Math.floor((pXMin - this.getXMin()) / fDx));
		int iMax = Math.min(size() - 1, (int) Math.ceil((pXMax - this.getXMin()) / fDx));

		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;

		for (int i = iMin; i <= iMax; i++) {
			double y = getY(i);

			if (y < min) {
				min = y;
			}
			if (y > max) {
				max = y;
			}
		}
		return new Bornes(min, max);
	}

	@Override
	public void dessineLegende(Graphics2D pGraphics2d, int pX, int pY, int pWidth, int pHeight) {
		pGraphics2d.setColor(getCouleur());
		pGraphics2d.setStroke(getTypeDessin().getStroke());
		for (int y = pY - 2; y <= pY + 2; y++) {
			pGraphics2d.drawLine(pX, y + pHeight / 2, pX + pWidth, y + pHeight / 2);
		}
	}

	@Override
	public Element getDomElement(Document pDoc) {
		Element elt = super.getDomElement(pDoc);
		elt.appendChild(fTypeDessin.getDomElement(pDoc));
		return elt;
	}

	@Override
	public void setProperties(Node pNoeud) {
		super.setProperties(pNoeud);

		Node n = XmlUtils.getFils(pNoeud, MapXmlGraph.getInstance().getNomElement(ITypeDessin.class));
		if (n != null) {
			fTypeDessin.setProperties(n);
		} else {
			Log.getInstance().warn(Messages.getString("Courbe.2") //$NON-NLS-1$
					+ MapXmlGraph.getInstance().getNomElement(ITypeDessin.class) //
					+ Messages.getString("Repere.3")); //$NON-NLS-1$
		}
	}

	@Override
	public Plage plageFor(double pXMin, double pXMax) {
		// Extends one index left and two right so the segments entering and leaving the window are
		// drawn. The range is then narrowed to the ConfigPlage range, if one is set.
		int i0 = Math.max(0, (int) ((pXMin - this.getXMin()) / this.getDx()) - 1);
		int i1 = Math.min(this.size(), (int) ((pXMax - this.getXMin()) / this.getDx()) + 2);

		if (getConfigPlage() != null) {
			Plage p = getConfigPlage().getPlage();
			i0 = Math.max(i0, p.getIndiceMin());
			i1 = Math.min(i1, p.getIndiceMax());
		}

		return new Plage(i0, i1);
	}

	@Override
	public double getXMaxAff() {
		return getXMax() + fTypeDessin.getDXMaxAff() * fDx;
	}

	@Override
	public double getXMinAff() {
		return getXMin() + fTypeDessin.getDXMinAff() * fDx;
	}

	@Override
	public void setHighlighted(boolean pState) {
		// The width is changed only on a real state change, so repeated calls cannot make the line
		// grow; the +1 and -1 always pair. The current stroke must be a BasicStroke.
		if (pState != isHighlighted()) {
			super.setHighlighted(pState);

			BasicStroke stroke = (BasicStroke) getTypeDessin().getStroke();
			float lineWidth;
			if (pState) {
				lineWidth = stroke.getLineWidth() + 1;
			} else {
				lineWidth = stroke.getLineWidth() - 1;
			}
			getTypeDessin().setStroke(new BasicStroke(lineWidth, stroke.getEndCap(), //
					stroke.getLineJoin(), stroke.getMiterLimit(), //
					stroke.getDashArray(), stroke.getDashPhase()));

		}
	}
}
