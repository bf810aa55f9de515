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
 * Type d'affichage d'une Serie sous forme de creneaux successifs.
 *
 */
public class PolyLigneCreneau implements ITypeDessin {

	private final PositionBarreHistogramme fPositionCreneau;
	
	
	/**
	 * stroke de dessin
	 */
	private Stroke fStroke = new BasicStroke(1);

	/**
	 * constructeur par defaut
	 * instancie un creneau vers la droite par defaut
	 */
	public PolyLigneCreneau() {
		fPositionCreneau = PositionBarreHistogramme.DROITE;
	}

	/**
	 * constructeur de la courbe avec precision de la positon des creneaux par rapport
	 * aux valeurs utilisees pour l'afficage
	 * @param pPositionCreneau
	 */
	public PolyLigneCreneau(final PositionBarreHistogramme pPositionCreneau) {
		fPositionCreneau = pPositionCreneau;
	}
	
	
	/**
	 * Draws the series as steps: each sample yields a horizontal run between the x of index i +
	 * getDXMinAff() and the x of index i + getDXMaxAff().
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
		pG.setColor(pCourbe.getCouleur());
		final Stroke aStrokeBakup = ((Graphics2D)pG).getStroke();
		((Graphics2D)pG).setStroke(fStroke);
		
		// coordonnees des points a tracer
		if  (aIndiceMin < aIndiceMax) {
			int nbPoint = 0;
			// Each sample can add two points, hence twice the index count.
			int[] X = new int[2*(aIndiceMax - aIndiceMin + 1)];
			int[] Y = new int[2*(aIndiceMax - aIndiceMin + 1)];
			double xDraw = 0;
			double yDraw = fAxeV.valToPix(pCourbe.getY(aIndiceMin));
			if (Double.isFinite(yDraw)) {
				// With GAUCHE the run starts one index back, which reads index aIndiceMin - 1.
				X[nbPoint] = (int)fAxeH.valToPix(pCourbe.getX(aIndiceMin + getDXMinAff()));
				Y[nbPoint] = (int)yDraw;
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
				xDraw = (int)fAxeH.valToPix(pCourbe.getX(aIndiceMin + getDXMaxAff()));
				// The second point of the first step is added only if it falls on a different
				// pixel column.
				if ((int)xDraw != X[nbPoint-1]) {
					X[nbPoint] = (int)xDraw;
					Y[nbPoint] = Y[nbPoint-1];
					nbPoint++;
				}
				
			}
			try {
				for (int i= aIndiceMin + pPasAffichage; i < aIndiceMax; i += pPasAffichage) {
					yDraw = fAxeV.valToPix(pCourbe.getY(i));
					if (Double.isFinite(yDraw)) {
						xDraw =  fAxeH.valToPix(pCourbe.getX(i + getDXMinAff()));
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
						
						// The end of the step keeps the same height; the next sample's first point
						// then gives the vertical edge.
						xDraw = fAxeH.valToPix(pCourbe.getX(i + getDXMaxAff()));
						X[nbPoint] = (int)xDraw;
						Y[nbPoint] = Y[nbPoint-1];
						nbPoint++;
						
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
							// A segment of a single point is shown as a 2x2 dot; with nbPoint at 0
							// this redraws what remains in slot 0.
							pG.fillOval(X[0], Y[0], 2, 2);
							nbPoint = 0;
						}
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// cas hotteux : les ecarts entre pixels conduisent a ajouter
				//               des points par defaut et comme cette propriete etend
				//               rapidement le nombre de petites valeurs a afficher on
				//               depasse les tableaux de dessin
				//               La solution est donc simplement de ne rien faire.
				
			}
			// Flushes the last segment, also after a caught array overflow.
			pG.drawPolyline(X, Y, nbPoint);
			
		}
		((Graphics2D)pG).setStroke(aStrokeBakup);

	}

	public Stroke getStroke(){
		return fStroke;
	}
	

	public void setStroke(final Stroke pstroke){
		if (pstroke == null) {
			fStroke=new BasicStroke(1);
		}
		else {
			fStroke=pstroke;
		}
	}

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

	/**
	 * accesseur a la position du creneau par rapport aux valeurs de courbe.
	 * @return PositionBarreHistogramme : position du creneau dans l'intervalle
	 * fourni par les valeurs de la courbe.
	 */
	public PositionBarreHistogramme getPositionCreneau() {
		return fPositionCreneau;
	}

	public int getDXMinAff() {
		// DROITE gives offsets 0 and 1, GAUCHE gives -1 and 0, so the step sits after or before
		// its sample.
		return fPositionCreneau==PositionBarreHistogramme.DROITE? 0 : -1;
	}

	public int getDXMaxAff() {
		return fPositionCreneau==PositionBarreHistogramme.GAUCHE? 0 : 1;
	}

	
	
}
