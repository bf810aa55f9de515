/*
 * Curve whose every point has the same value: it stores one value and a point count instead of a
 * value vector, derives xMax from the step and count, and pins both y bounds to that value. The
 * point-by-point mutators of Courbe throw UnsupportedOperationException, so the data changes only
 * through setValue(double, int).
 */
package fr.velvatec.graphique;

import fr.velvatec.util.commun.Bornes;
import fr.velvatec.util.commun.Vecteur;

import java.awt.Graphics;

public class CourbeConstante extends Courbe {

	protected double fValue;
	protected int fSize;

	public CourbeConstante(String nom, double pXMin, double pDX) {
		super(nom, pXMin, pDX);

		this.fSize = 0;
		this.fValue = Double.NaN;

		setTypeDessin(new Ligne());
	}

	/**
	 * With step 0.5, xMin 10 and size 5, xMax becomes 0.5 * 4 + 10 = 12.
	 */
	public void setValue(double valY, int size) {
		fValue = valY;
		fSize = size;
		xMax = getDx() * (fSize - 1) + xMin;

		this.yMin = this.fValue;
		this.yMax = this.fValue;
	}

	@Override
	public void setValue(int indice, double valY) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValuesDirect(Vecteur v) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValuesDirect(double[] d) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValue(int indice, double valY, Graphics g) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return fSize;
	}

	@Override
	public double getY(int indice) {
		return fValue;
	}

	@Override
	public void remove(int indice) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		// fSize is reset unconditionally, whereas super.clear resets the x and y bounds only when
		// the curve is effacable.
		fSize = 0;

		super.clear();
	}

	@Override
	public void clearDirect() {
		setValuesDirect(new double[] {});
	}

	@Override
	public void removeFirst() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setXMin(double pMin) {
		xMin = pMin;
		xMax = getDx() * (fSize - 1) + xMin;
	}

	@Override
	public Vecteur getValues() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValues(Vecteur v) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void ajoute(double valY) {
		throw new UnsupportedOperationException();
	}

	public void recopie(CourbeConstante pCourbe) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bornes bornesY(double pXMin, double pXMax) {
		// The x range is ignored because every point has the same value.
		return fSize == 0 ? null : new Bornes(fValue, fValue);
	}

}
