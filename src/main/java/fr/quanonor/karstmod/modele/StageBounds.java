/*
 * Holds an inclusive range of data indices, from debut to fin. It can be built from two ints, from
 * text such as "10-end", or as the span covering a warmup start and lists of stages. Ordering
 * compares only the start, while equality and hashing compare both bounds.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class StageBounds implements Comparable<StageBounds>{

	private static final String CAR = Messages.getString("Periode.0"); //$NON-NLS-1$
	private static final String LA_PERIODE_FOURNIE_EST_INCORRECTE = Messages.getString("Periode.1"); //$NON-NLS-1$

	private final int fDebut, fFin;

	/**
	 * A single index is allowed (debut == fin). A reversed range throws.
	 */
	public StageBounds(int pDebut, int pFin) throws IllegalArgumentException {
		if (pDebut > pFin) {
			throw new IllegalArgumentException(LA_PERIODE_FOURNIE_EST_INCORRECTE + " " + CAR + " " + pDebut + " > " + pFin); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		fDebut = pDebut;
		fFin = pFin;
	}


	public StageBounds(String pPeriode, int pMaxIndex) throws ParseException {

		// The word "end" becomes pMaxIndex before splitting on "-". So "10-end" with pMaxIndex 99
		// gives 10-99, and "5" gives the single index 5-5. Three or more parts cannot be parsed.
		String[] ts = pPeriode.replaceAll("end", String.valueOf(pMaxIndex)).split("-"); //$NON-NLS-1$ //$NON-NLS-2$
		String sMin, sMax;
		if (ts.length == 1) {
			sMin = ts[0];
			sMax = sMin;
		} else if (ts.length == 2) {
			sMin = ts[0];
			sMax = ts[1];
		} else {
			throw new ParseException(LA_PERIODE_FOURNIE_EST_INCORRECTE +" : " + pPeriode+". "+Messages.getString("Periode.7"), 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		try {
			fDebut = Integer.parseInt(sMin.trim());
			// Only the end is capped at pMaxIndex. "120-200" with pMaxIndex 99 gives 120 > 99, so
			// the check below rejects it.
			fFin = Math.min(Integer.parseInt(sMax.trim()), pMaxIndex);
		} catch (NumberFormatException ex) {
			throw new ParseException(LA_PERIODE_FOURNIE_EST_INCORRECTE + " (" + pPeriode + ")", 0); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (fDebut > fFin) {
			throw new ParseException(LA_PERIODE_FOURNIE_EST_INCORRECTE + " " + CAR + " " + fDebut + " > " + fFin, 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}


	/**
	 * Starts at the smaller of the warmup start and the earliest stage start, and ends at the
	 * latest stage end. With no stages, fin stays Integer.MIN_VALUE and debut becomes the warmup
	 * start.
	 */
	public StageBounds(int pWarmupBeginning, List<StageBounds> pCalibrationStages, List<StageBounds> pValidationStages) {
		
		int debut = Integer.MAX_VALUE;
		int fin = Integer.MIN_VALUE;
		
		List<StageBounds> stages = new ArrayList<>(pCalibrationStages);
		stages.addAll(pValidationStages);
		
		for (StageBounds p : stages) {
			if (p.getDebut() < debut) {
				debut = p.getDebut();
			}
			if (p.getFin() > fin) {
				fin = p.getFin();
			}
		}
		
		fDebut = Math.min(pWarmupBeginning, debut);
		fFin = fin;
	}


	public int getDebut() {
		return fDebut;
	}
	

	public int getFin() {
		return fFin;
	}
	
	/**
	 * True when the two inclusive ranges share at least one index. For example, 10-20 and 20-30
	 * overlap.
	 */
	public boolean chevauche(StageBounds pPeriode) {
		return (fFin >= pPeriode.fDebut && fDebut <= pPeriode.fFin);
	}
	
	/**
	 * True when this range starts right after the given one ends, as 21-30 does after 10-20.
	 */
	public boolean suit(StageBounds pPeriode) {
		return (fDebut == pPeriode.fFin + 1);
	}
	
	@Override
	public String toString() {
		return fDebut+"-"+fFin; //$NON-NLS-1$
	}
	
	/**
	 * Counts both ends, so 10-19 gives 10.
	 */
	public int taille() {
		return fFin-fDebut+1;
	}


	/**
	 * Orders only by start index, so two ranges with the same start compare as 0 even when they
	 * are not equal.
	 */
	@Override
	public int compareTo(StageBounds pPeriode) {
		return fDebut - pPeriode.fDebut;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fDebut;
		result = prime * result + fFin;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StageBounds other = (StageBounds) obj;
		if (fDebut != other.fDebut)
			return false;
		if (fFin != other.fFin)
			return false;
		return true;
	}
}
