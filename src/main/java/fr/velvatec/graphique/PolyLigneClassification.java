package fr.velvatec.graphique;

import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Type d'affichage d'une Serie sous forme de portion de courbe les unes apres les autres.
 *
 */
public class PolyLigneClassification implements ITypeDessin {

	/**
	 * stroke pour l'affichage de la courbe
	 */
	private Stroke fStroke = new BasicStroke(1);
	
	private final Courbe fCourbeReference;
	private final double fPourcentageSeuilMin;
	private final double fPourcentageSeuilMax;
	private final Color fColorBienClasse;
	private final Color fColorMalClasse;
	private final int fDiametrePoint;
	private final boolean fDrawSeuil;
	
	
	/**
	 * @param pCourbeReference
	 * @param pPourcentageSeuilMin
	 * @param pPourcentageSeuilMax
	 * @param pColorBienClasse
	 * @param pColorMalClasse
	 * @param pDiametrePoint
	 * @param pDrawSeuil
	 */
	public PolyLigneClassification (final Serie pCourbeReference, final double pPourcentageSeuilMin, final double pPourcentageSeuilMax, final Color pColorBienClasse, final Color pColorMalClasse, final int pDiametrePoint, final boolean pDrawSeuil) {
		// The reference series must be a Courbe, otherwise the constructor throws
		// ClassCastException.
		fCourbeReference = (Courbe)pCourbeReference;
		fPourcentageSeuilMin = pPourcentageSeuilMin;
		fPourcentageSeuilMax = pPourcentageSeuilMax;
		fColorBienClasse = pColorBienClasse;
		fColorMalClasse = pColorMalClasse;
		fDiametrePoint = pDiametrePoint;
		fDrawSeuil = pDrawSeuil;
	}
	
	
	/**
	 * Draws the series as a polyline and marks each finite point with a dot coloured by whether it
	 * lies between the two percentage thresholds of the reference curve at the same index.
	 */
	public void dessine(final Serie pCourbe, final Graphics pG, final double pXMin, final double pXMax, final int pPasAffichage) {
		// optimisation
		if (pCourbe.size() < 2 ) {
			return;
		}

		final Plage aPlage = pCourbe.plageFor(pXMin, pXMax);
		
		final int aIndiceMin = aPlage.getIndiceMin();
		final int aIndiceMax = aPlage.getIndiceMax();
		
		if (aIndiceMin >= pCourbe.size()) {
			// aucune donnee a dessiner
			return;
		}
		
		final Axe fAxeH = pCourbe.getRepere().getAxeH();
		final Axe fAxeV = pCourbe.getRepere().getAxeV();
		final Graphics2D g = (Graphics2D)pG;
		final Stroke aStrokeBackup = g.getStroke();
		g.setStroke(fStroke);
		
		
		// coordonnees des points a tracer
		if  (aIndiceMin < aIndiceMax) {
			
			if (fDrawSeuil){
				// The threshold curves share the reference curve's start and step, so index i in
				// both matches index i of the reference.
				final Courbe seuilMin = new Courbe("SeuilMin", fCourbeReference.getXMin(), fCourbeReference.getDx());
				final Courbe seuilMax = new Courbe("SeuilMax", fCourbeReference.getXMin(), fCourbeReference.getDx());
				for (int i= aIndiceMin; i < aIndiceMax; i++) {
					// Thresholds are fractions of the reference: with a reference of 200 and
					// percentages 0.9 and 1.1 the band is 180 to 220.
					seuilMin.setValue(i, fCourbeReference.getY(i) * fPourcentageSeuilMin);
					seuilMax.setValue(i, fCourbeReference.getY(i) * fPourcentageSeuilMax);
				}
				// The band between the two thresholds is filled with the reference colour at alpha
				// 20, and its edges use a dashed stroke.
				final Surface surface = new Surface(seuilMax, new Color(fCourbeReference.getCouleur().getRed(), fCourbeReference.getCouleur().getGreen(), fCourbeReference.getCouleur().getBlue(), 20));
				surface.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND, 1, new float[]{2,3},0));
				seuilMin.setTypeDessin(surface);
				seuilMin.setCouleur(new Color(fCourbeReference.getCouleur().getRed(), fCourbeReference.getCouleur().getGreen(), fCourbeReference.getCouleur().getBlue(), 100));
				seuilMin.setRepere(pCourbe.getRepere());

				// The band is drawn before the points and the line so they stay visible on top of
				// it.
				seuilMin.dessine(g, pXMin, pXMax, pPasAffichage);
			}		
			
			// Dot outlines use the series colour at alpha 100.
			final Color aBorderColor = new Color(pCourbe.getCouleur().getRed(), pCourbe.getCouleur().getGreen(), pCourbe.getCouleur().getBlue(), 100);
			
			int nbPoint = 0;
			int[] X = new int[aIndiceMax - aIndiceMin + 1];
			int[] Y = new int[aIndiceMax - aIndiceMin + 1];
			double xDraw = fAxeH.valToPix(pCourbe.getX(aIndiceMin)); 
			double yValue = pCourbe.getY(aIndiceMin);
			double yDraw = fAxeV.valToPix(yValue);
			if (Double.isFinite(yDraw)) {
				// The dot is drawn before the duplicate check, so every finite sampled point gets
				// a dot even when it adds no polyline vertex.
				drawPoint(aBorderColor, g, xDraw, yDraw, yValue, aIndiceMin);
				X[nbPoint] = (int)xDraw;
				Y[nbPoint] = (int)yDraw;
				// Clamped to -1000 so very negative pixel values stay within what the polyline
				// drawing accepts.
				if (yDraw < -1000) {
					// cas ou le trace n'est pas visible sur le canvaz
					// il faut s'assurer que la valeur de yDraw ne depasse pas
					// le cadre valable d'un polygone de dessiner
					Y[nbPoint] = -1000;
				}
				else {
					Y[nbPoint] = (int)yDraw;
				}
				nbPoint++;
			}
			try {
				// Samples every pPasAffichage index; aIndiceMax itself is excluded.
				for (int i= aIndiceMin + pPasAffichage; i < aIndiceMax; i += pPasAffichage) {
					xDraw = fAxeH.valToPix(pCourbe.getX(i)); 
					yValue = pCourbe.getY(i);
					yDraw = fAxeV.valToPix(yValue);
					if (Double.isFinite(yDraw)) {
						drawPoint(aBorderColor, g, xDraw, yDraw, yValue, i);
						if ( ! (nbPoint != 0 && X[nbPoint -1] == (int)xDraw && Y[nbPoint-1] == yDraw) ) {
							X[nbPoint] = (int)xDraw;
							if (yDraw < -1000) {
								// cas ou le trace n'est pas visible sur le canvaz
								// il faut s'assurer que la valeur de yDraw ne depasse pas
								// le cadre valable d'un polygone de dessiner
								Y[nbPoint] = -1000;
							}
							else {
								Y[nbPoint] = (int)yDraw;
							}
							nbPoint++;
						}
					}
					else {
						// la valeur n'est pas controlee directement par l'axe vertical
						// on trace ce qui n'a pas encore ete trace
						// et on passe au fragment suivant
						if (nbPoint > 1) {
							// The colour is set again because drawPoint left the border colour on
							// the graphics.
							g.setColor(pCourbe.getCouleur());
							g.drawPolyline(X, Y, nbPoint);
							nbPoint=0;
						}
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// Cas hotteux : les ecarts entre pixels successifs completent le tableau d'affichage par de 
				//               petites valeurs qui peuvent conduire a depasser les dimensions des tableaux
				//               utilisees localement.
				// --> on ne fait rien, d'ou le bloc vide <--
			}
			g.setColor(pCourbe.getCouleur());
			// Flushes the last segment, also after a caught array overflow.
			g.drawPolyline(X, Y, nbPoint);
			
		}
		g.setStroke(aStrokeBackup);

	}

	private void drawPoint(final Color aBorderColor, final Graphics2D g, final double xDraw, final double yDraw, final double pYValue, final int pIndiceReference) {
		// The reference is read at the same index as the drawn series, so both must share their
		// indexing.
		final double yRefValue = fCourbeReference.getY(pIndiceReference);
		// Where the reference value is not finite, no dot is drawn.
		if (Double.isFinite(yRefValue)) {
			g.setColor(pYValue >= yRefValue * fPourcentageSeuilMin &&
					   pYValue <= yRefValue * fPourcentageSeuilMax?
					fColorBienClasse: fColorMalClasse);
			// The oval is centred on the point by shifting half the diameter; with a diameter of 6
			// at (100, 50) it spans 97..103 and 47..53.
			g.fillOval((int)xDraw - fDiametrePoint/2, (int)yDraw - fDiametrePoint/2, fDiametrePoint, fDiametrePoint);
			g.setColor(aBorderColor);
			g.drawOval((int)xDraw - fDiametrePoint/2, (int)yDraw - fDiametrePoint/2, fDiametrePoint, fDiametrePoint);
		}
	}
	
	public Stroke getStroke() {
		return fStroke;
	}
	

	public void setStroke(final Stroke pstroke) {
		if (pstroke == null) {
			fStroke=new BasicStroke(1);
		}
		else {
			fStroke=pstroke;
		}
	}

	/**
	 * The cast requires fStroke to be a BasicStroke.
	 */
	public Element getDomElement(final Document pDoc) {
		final Element root = pDoc.createElement(MapXmlGraph.getInstance().getNomElement(ITypeDessin.class));	
		root.appendChild(XmlUtils.createStrokeNode(pDoc, (BasicStroke)fStroke));
		return root;
	}

	public void setProperties(final Node pNoeud) {
		setStroke(XmlUtils.getStroke(pNoeud));
	}

	public boolean hasFillColor() {
		return false;
	}

	public Color getFillColor() {
		return null;
	}

	public void setFillColor(final Color pCOlor) {
		
	}

	public int getDXMinAff() {
		return 0;
	}

	public int getDXMaxAff() {
		return 0;
	}

}
