/*
 * Stacks several curves into one histogram: the value at each index is the sum of the curves'
 * values, and the extremes of those sums give the vertical range. The curves passed at
 * construction hold the samples. X positions, size, points and index lookup are read from the
 * first curve, while visibility, axis frame, removal and clearing are forwarded to each curve.
 * Drawing is done by a HistogrammeSuperpose installed on this object, which casts the series back
 * to this class to reach the individual curves.
 */
package fr.velvatec.graphique;

import java.awt.Graphics;
import java.awt.Point;
import java.util.List;

public class HistoSuperpose extends MultiCourbes {

	public HistoSuperpose(String pNom, List<Courbe> pCourbes, PositionBarreHistogramme pPositionHistogramme) {
		super(pNom, pCourbes.get(0).getXMin(), pCourbes.get(0).getDx());
		fCourbes = pCourbes;
		for (Courbe c : fCourbes) {
			if (!(c.getTypeDessin() instanceof Histogramme)) {
				c.setTypeDessin(new Histogramme(pPositionHistogramme));
			}
		}
		// HistogrammeSuperpose casts the drawn series to HistoSuperpose, so this drawing type only
		// works on this class.
		setTypeDessin(new HistogrammeSuperpose(pPositionHistogramme));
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
		if (fRepere != null && pRepere != fRepere) {
			// Rebinding to the same frame passes; once a frame is set, a different one throws.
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
		return res;
	}

	@Override
	public double getYMax() {
		double res = Double.MIN_VALUE;
		// These sums include hidden curves, while the stacked drawing skips them.
		for (int i = 0; i < size(); i++) {
			double somme = 0.;
			for (Courbe c : fCourbes) {
				somme += c.getY(i);
			}
			res = Math.max(res, somme);
		}
		return res;
	}

	/**
	 * This returns the largest mean rather than the largest sum: values 2 and 6 at one index give
	 * 4.
	 */
	public double getYMoyMax() {
		double res = Double.MIN_VALUE;
		for (int i = 0; i < fCourbes.get(0).size(); i++) {
			double somme = 0.;
			for (Courbe c : fCourbes) {
				somme += c.getY(i);
			}
			res = Math.max(res, somme / fCourbes.size());
		}
		return res;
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
		return res;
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

	@Override
	public PointGraphique get(int pIndiceValeur) {
		return fCourbes.get(0).get(pIndiceValeur);
	}

	@Override
	public double distance(Point pPoint) {
		// Returning positive infinity makes any finite distance from another series compare
		// smaller.
		return Double.POSITIVE_INFINITY;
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
