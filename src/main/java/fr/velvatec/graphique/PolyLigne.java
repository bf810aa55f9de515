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
public class PolyLigne implements ITypeDessin {

	/**
	 * stroke pour l'affichage de la courbe
	 */
	private Stroke fStroke = new BasicStroke(1);
	
	
	
	
	
	/**
	 * Draws the visible part of the series as connected polylines, sampling every pPasAffichage
	 * index; a non-finite vertical pixel ends the current segment and starts a new one.
	 */
	public void dessine(Serie pCourbe, Graphics pG, double pXMin, double pXMax, int pPasAffichage) {
		// optimisation
		if (pCourbe.size() < 2 ) {
			return;
		}

		Plage aPlage = pCourbe.plageFor(pXMin, pXMax);
		
		int aIndiceMin = aPlage.getIndiceMin();
		int aIndiceMax = aPlage.getIndiceMax();
		
		// Plage indices can lie past the end when the whole series is outside [pXMin, pXMax];
		// nothing is drawn then.
		if (aIndiceMin >= pCourbe.size()) {
			// aucune donnee a dessiner
			return;
		}
		
		Axe fAxeH = pCourbe.getRepere().getAxeH();
		Axe fAxeV = pCourbe.getRepere().getAxeV();
		pG.setColor(pCourbe.getCouleur());
		// The caller's stroke is saved here and put back after drawing, so fStroke never leaks to
		// later painting.
		Stroke aStrokeBakup = ((Graphics2D)pG).getStroke();
		((Graphics2D)pG).setStroke(fStroke);
		
		// coordonnees des points a tracer
		if  (aIndiceMin < aIndiceMax) {
			int nbPoint = 0;
			// One slot per index in the range is enough because each kept index adds at most one
			// point; with pPasAffichage of 1 and indices 3..7 the arrays hold 5 points.
			int[] X = new int[aIndiceMax - aIndiceMin + 1];
			int[] Y = new int[aIndiceMax - aIndiceMin + 1];
			double xDraw = fAxeH.valToPix(pCourbe.getX(aIndiceMin)); 
			double yDraw = fAxeV.valToPix(pCourbe.getY(aIndiceMin));
			if (Double.isFinite(yDraw)) {
				X[nbPoint] = (int)xDraw;
				Y[nbPoint] = (int)yDraw;
				// Very negative pixel values are clamped to -1000 so the integer coordinates stay
				// within what the polyline drawing accepts.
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
				// The upper index is excluded, so the point at aIndiceMax itself is never drawn.
				for (int i= aIndiceMin + pPasAffichage; i < aIndiceMax; i += pPasAffichage) {
					xDraw = fAxeH.valToPix(pCourbe.getX(i)); 
					yDraw = fAxeV.valToPix(pCourbe.getY(i));
					if (Double.isFinite(yDraw)) {
						// A point equal to the previous one in pixels is skipped, which keeps
						// dense data from adding duplicate vertices.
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
							pG.drawPolyline(X, Y, nbPoint);
							nbPoint=0;
						}
						else {
							// A segment of a single point cannot be drawn as a line, so a 2x2 dot
							// stands in for it; with nbPoint at 0 this redraws whatever is left in
							// slot 0.
							pG.fillOval(X[0], Y[0], 2, 2);
							nbPoint = 0;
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
			// Flushes the last segment; reached also after the array overflow is caught, with the
			// points gathered so far.
			pG.drawPolyline(X, Y, nbPoint);
			
		}
		((Graphics2D)pG).setStroke(aStrokeBakup);

	}

	public Stroke getStroke(){
		return fStroke;
	}
	

	/**
	 * A null stroke falls back to a width 1 BasicStroke, so fStroke is never null.
	 */
	public void setStroke(Stroke pstroke){
		if (pstroke == null) {
			fStroke=new BasicStroke(1);
		}
		else {
			fStroke=pstroke;
		}
	}

	/**
	 * The cast requires fStroke to be a BasicStroke; any other Stroke given to setStroke makes
	 * this throw ClassCastException.
	 */
	public Element getDomElement(Document pDoc) {
		Element root = pDoc.createElement(MapXmlGraph.getInstance().getNomElement(ITypeDessin.class));	
		root.appendChild(XmlUtils.createStrokeNode(pDoc, (BasicStroke)fStroke));
		return root;
	}

	public void setProperties(Node pNoeud) {
		setStroke(XmlUtils.getStroke(pNoeud));
	}

	public boolean hasFillColor() {
		return false;
	}

	public Color getFillColor() {
		return null;
	}

	public void setFillColor(Color pCOlor) {
		
	}

	public int getDXMinAff() {
		return 0;
	}

	public int getDXMaxAff() {
		return 0;
	}

}
