/*
 * Finds runs of infinite values in a vector and replaces them in place with polynomial
 * interpolation from neighbouring values, with zeros or with NaN, and collects messages for the
 * gaps it cannot fill. The constructor scans the gaps once, and computeGaps is never called again,
 * so later changes to the vector do not alter the gap list. interpolate walks that list from left
 * to right. It uses the current order, the maximum interpolable gap size and the active and
 * fill-with-zero flags, so set these before calling it.
 */
package fr.quanonor.karstmod.modele;

import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.commun.Vecteur;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunctionLagrangeForm;

public class Interpolator {

	private final Vecteur fVector;
	private final List<Plage> fGaps;
	private int fMaxGapLength;
	private final String fHtmlLabel;
	private final IntegerProperty fInterpolableGapSizeProperty;
	private final BooleanProperty fActiveProperty;
	private final BooleanProperty fFillGapsWith0Property;
	/**
	 * Polynomial degree. interpolate fits fOrder + 1 points, so the default of 1 draws a straight
	 * line through two neighbouring values.
	 */
	private int fOrder; 
	private String fDetail;
	/**
	 * Floor applied to every interpolated value. It is 0 when the object is built with the
	 * two-argument constructor.
	 */
	private final double fMinValue;

	public Interpolator(String pHtmlLabel, Vecteur pVecteur, double pMinValue) {
		fHtmlLabel = pHtmlLabel;
		fVector = pVecteur;
		fMinValue = pMinValue;
		fGaps = new ArrayList<>();
		computeGaps();
		// The gaps are computed before this property exists, so its initial value is the longest
		// gap and every gap passes the length test until the limit is lowered.
		fInterpolableGapSizeProperty = new SimpleIntegerProperty(fMaxGapLength);
		fActiveProperty = new SimpleBooleanProperty(true);
		fFillGapsWith0Property = new SimpleBooleanProperty(false);
		fOrder = 1;
	}

	public Interpolator(String pHtmlLabel, Vecteur pVecteur) {
		this(pHtmlLabel, pVecteur, 0.);
	}

	/**
	 * Any infinite value, positive or negative, counts as missing, and consecutive ones form one
	 * inclusive Plage. For [1, inf, inf, 4, inf] the gaps are (1,2) and (4,4), the longest is 2,
	 * and the detail lists "row 1 to 2 (2 missing values)" and then "row 4 (1 missing value)".
	 */
	private void computeGaps() {
		fGaps.clear();
		fMaxGapLength = 0;
		int n = fVector.size();
		int i0 = -1, i1 = -1;
		for (int i = 0; i < n; i++) {
			if (Double.isInfinite(fVector.get(i))) {
				if (i0==-1)
					i0 = i;
				i1 = i;
			} else if (i1!=-1) {
				fGaps.add(new Plage(i0, i1));
				fMaxGapLength = Math.max(fMaxGapLength, i1 - i0 + 1);
				i1 = -1;
				i0 = -1;
			}
		}
		// Closes a run that reaches the end of the vector, since the loop never sees a finite
		// value after it.
		if (i1 != -1) {
			fGaps.add(new Plage(i0, i1));
			fMaxGapLength = Math.max(fMaxGapLength, i1 - i0 + 1);
		}
		StringBuffer sb = new StringBuffer();
		for (Plage plage: fGaps) {
			int len = plage.length();
			if (len == 1)
				sb.append(String.format("row %d (1 missing value)<br></br>", plage.getIndiceMin()));
			else
				sb.append(String.format("row %d to %d (%d missing values)<br></br>", plage.getIndiceMin(), plage.getIndiceMax(), len));
		}
		fDetail = sb.toString();
	}

	public int getMaxGapLength() { return fMaxGapLength; }

	public List<Plage> getGaps() { return new ArrayList<>(fGaps); }

	public boolean hasGaps() {
		return !fGaps.isEmpty();
	}

	/**
	 * Returns one ERROR message for each gap with too few neighbours and one INFO message for each
	 * gap longer than the limit. Gaps that end in error keep their infinite values.
	 */
	public MessageList interpolate() {
		MessageList msgs = new MessageList();
		// i0 is the first index after the previous gap and i1 the last index before the next gap
		// or the vector end, which bounds the values this gap may borrow.
		int i0 = 0, i1 = 0;
		int nGaps = fGaps.size();
		// For order 2, nbValues is 3 and nb0 is 2; for order 1 they are 2 and 1.
		int nbValues = fOrder + 1;
		int nb0 = nbValues - nbValues / 2; // ensures that the left part >= the right part
		int maxLength = getInterpolableGapSize()==null ? Integer.MAX_VALUE : getInterpolableGapSize();
		// When active, zero filling takes priority over interpolation and ignores the length
		// limit.
		if (isActive() && fFillGapsWith0Property.get()) {
			for (int i=0; i<nGaps; i++) {
				Plage p = fGaps.get(i);
				for (int j=p.getIndiceMin(); j<=p.getIndiceMax(); j++)
					fVector.set(j, 0.);
			}
		} else {
			 for (int i=0; i<nGaps; i++) {
				Plage p = fGaps.get(i);
				if (isActive()) {
					if (p.length()<=maxLength) {
						i1 = i+1<nGaps ? fGaps.get(i+1).getIndiceMin() - 1 : fVector.size() - 1;
						// First check that the segments on both sides together hold enough points,
						// before any NaN values are taken into account.
						if (p.getIndiceMin() - i0 + i1 - p.getIndiceMax() >= nbValues) {
							int nbe = Math.min(nbValues, p.getIndiceMin() - i0);
							int nae = Math.min(nbValues, i1 - p.getIndiceMax());
							int k;
							// Scans outward from the gap and stops at the first NaN, so nbe and
							// nae become the number of consecutive usable values next to the gap,
							// still capped at nbValues.
							for (k=1; k<=nbe; k++)
								if (Double.isNaN(fVector.get(p.getIndiceMin() - k)))
									break;
							nbe = k-1;
							for (k=1; k<=nae; k++)
								if (Double.isNaN(fVector.get(p.getIndiceMax() + k)))
									break;
							nae = k-1;
							if (nae+nbe<nbValues) {
								msgs.add(MessageType.ERROR,
										String.format("%s : not enough values for interpolation (indices %d to %d)",
													  toString(), p.getIndiceMin(), p.getIndiceMax()));
							} else {
								// Takes nb0 points on the left by default, more if the right side
								// has too few (nbValues-nae), and never more than the usable
								// points before the gap (nbe).
								int nb = Math.min(Math.max(nb0, nbValues-nae), nbe);
								// Because nae + nbe >= nbValues, nb + na always equals nbValues
								// and fills x and y exactly. With nbValues 3 and nb0 2, nbe 3 and
								// nae 1 give nb 2 and na 1, while nbe 3 and nae 0 give nb 3 and na
								// 0, which extrapolates from the left side only.
								int na = Math.min(nbValues - nb, nae);
								double[] x = new double[nbValues];
								double[] y = new double[nbValues];
								k = 0;
								for (int j=p.getIndiceMin()-nb; j<p.getIndiceMin(); j++) {
									x[k] = j;
									y[k] = fVector.get(j);
									k++;
								}
								for (int j=p.getIndiceMax()+1; j<=p.getIndiceMax()+na; j++) {
									x[k] = j;
									y[k] = fVector.get(j);
									k++;
								}
								// x holds strictly increasing indices, so the Lagrange form gets
								// distinct abscissae. The polynomial is evaluated at each missing
								// index, and any result below fMinValue is raised to it.
								PolynomialFunctionLagrangeForm pfl = new PolynomialFunctionLagrangeForm(x, y);
								for (int j=p.getIndiceMin(); j<=p.getIndiceMax(); j++)
									fVector.set(j, Math.max(fMinValue, pfl.value(j)));
							}
						} else {
							msgs.add(MessageType.ERROR,
									String.format("%s : not enough values for interpolation (indices %d to %d)",
												  toString(), p.getIndiceMin(), p.getIndiceMax()));
						}
					} else {
						// A gap longer than the limit is set to NaN instead of being interpolated.
						msgs.add(MessageType.INFO,
								 String.format("%s : gap too long (indices %d to %d) : values will be ignored",
											   toString(), p.getIndiceMin(), p.getIndiceMax()));
						for (int j=p.getIndiceMin(); j<=p.getIndiceMax(); j++)
							fVector.set(j, Double.NaN);
					}
				} else {
					// An inactive interpolator sets every gap to NaN.
					for (int j=p.getIndiceMin(); j<=p.getIndiceMax(); j++)
						fVector.set(j, Double.NaN);
				}
				// Updated after every gap, including failed ones, so the next gap never borrows
				// values from this gap or from anything before it.
				i0 = p.getIndiceMax() + 1;
			}
		}
		return msgs;
	}

	public String getHtmlLabel() { return fHtmlLabel; }

	@Override
	public String toString() {
		// Removes anything between angle brackets from the HTML label; the result prefixes every
		// message built in interpolate.
		return fHtmlLabel.replaceAll("<[^>]*>", "").replaceAll("</[^>]*>", "");
	}

	public void setMaxInterpolableGapSize(Integer pSize) { fInterpolableGapSizeProperty.setValue(pSize); }
	public Integer getInterpolableGapSize() { return fInterpolableGapSizeProperty.get(); }
	public IntegerProperty interpolableGapSizeProperty() { return fInterpolableGapSizeProperty; }
	public String detail() { return fDetail; }
	public boolean isActive() { return fActiveProperty.get(); }
	public void setActive(boolean pActive) { fActiveProperty.set(pActive); }
	public BooleanProperty activeProperty() { return fActiveProperty; }
	public BooleanProperty fillGapsWith0Property() { return fFillGapsWith0Property; }
	public int getOrder() { return fOrder; }
	/**
	 * Takes effect at the next interpolate call and is not range-checked here.
	 */
	public void setOrder(int pOrder) { fOrder = pOrder; }

}
