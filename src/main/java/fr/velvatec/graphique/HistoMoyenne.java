/*
 * Presents several curves as one histogram whose bar height at each index is the mean of the
 * curves' values there. The curves passed at construction hold all the samples. X positions, size
 * and hit-testing come from the first curve, while visibility, axis frame, removal and clearing
 * are forwarded to every curve. Drawing goes through a single Histogramme installed on this
 * object, which calls back into getY for the averaged heights.
 */
package fr.velvatec.graphique;

import java.awt.Graphics;
import java.awt.Point;
import java.util.List;

public class HistoMoyenne extends MultiCourbes {

	public HistoMoyenne(String pNom, List<Courbe> pCourbes, PositionBarreHistogramme pPositionBarreHistogramme) {
		// The first curve fixes the x origin and step, so an empty list fails here with
		// IndexOutOfBoundsException.
		super(pNom, pCourbes.get(0).getXMin(), pCourbes.get(0).getDx());
		fCourbes = pCourbes;
		for (Courbe c : fCourbes) {
			// Curves already drawn as any Histogramme keep their drawing type; the others get a
			// bar drawer with the same bar position.
			if (!(c.getTypeDessin() instanceof Histogramme)) {
				c.setTypeDessin(new Histogramme(pPositionBarreHistogramme));
			}
		}
		setTypeDessin(new Histogramme(pPositionBarreHistogramme));
		setCursorable(false);
	}

	@Override
	public void setVisible(boolean pEtat) {
		super.setVisible(pEtat);
		for (Courbe c : fCourbes) {
			c.setVisible(pEtat);
		}
	}

	@Override
	public void setRepere(Repere pRepere) {
		// Rebinding to the same frame is allowed; once a frame is set, a different one is refused.
		if (fRepere != null && pRepere != fRepere) {
			throw new IllegalArgumentException(Messages.getString("HistoSuperpose.0")); //$NON-NLS-1$
		}
		fRepere = pRepere;
		for (Courbe c : fCourbes) {
			c.setRepere(pRepere);
		}
	}

	@Override
	public double getX(int pIndice) {
		return fCourbes.get(0).getX(pIndice);
	}

	@Override
	public double getXMin() {
		double res = Double.POSITIVE_INFINITY;
		for (Courbe c : fCourbes) {
			res = Math.min(res, c.getXMin());
		}
		return res;
	}

	@Override
	public double getXMax() {
		double res = Double.MIN_VALUE;
		for (Courbe c : fCourbes) {
			res = Math.max(res, c.getXMax());
		}
		return res;
	}

	@Override
	public double getY(int pIndice) {
		double res = 0;
		for (Courbe c : fCourbes) {
			res += c.getY(pIndice);
		}
		// Example: values 2 and 4 at one index give 3.
		return res / fCourbes.size();
	}

	@Override
	public double getYMax() {
		double res = Double.MIN_VALUE;
		for (int i = 0; i < size(); i++) {
			double somme = 0.;
			for (Courbe c : fCourbes) {
				somme += c.getY(i);
			}
			res = Math.max(res, somme);
		}
		return res / fCourbes.size();
	}

	@Override
	public double getYMin() {
		double res = Double.POSITIVE_INFINITY;
		for (int i = 0; i < size(); i++) {
			double somme = 0.;
			for (Courbe c : fCourbes) {
				somme += c.getY(i);
			}
			res = Math.min(res, somme);
		}
		return res / fCourbes.size();
	}

	@Override
	public int size() {
		return fCourbes.get(0).size();
	}

	@Override
	public void dessine(Graphics pG, double pXMin, double pXMax, int pPasAffichage) {
		getTypeDessin().dessine(this, pG, pXMin, pXMax, pPasAffichage);
	}

	@Override
	public void remove(int pIndice) {
		for (Courbe c : fCourbes) {
			c.remove(pIndice);
		}
	}

	@Override
	public void clear() {
		for (Courbe c : fCourbes) {
			c.clear();
		}
	}

	@Override
	public void clearDirect() {
		for (Courbe c : fCourbes) {
			c.clearDirect();
		}
	}

	@Override
	public int getIndice(Point pP) {
		return fCourbes.get(0).getIndice(pP);
	}

	public int getNbCourbesVisibles() {
		int nb = 0;
		for (Courbe c : fCourbes) {
			if (c.isVisible()) {
				nb++;
			}
		}
		return nb;
	}

}
