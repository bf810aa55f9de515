package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.StageBounds;

import java.util.Arrays;
import java.util.List;

/**
 * Classe abstraite pour les fonctions objectifs.
 */
public abstract class AbstractObjectiveFunction {
	final WobjDataConverter fConverter;
	Integer fIOShift;

	Double fLow;
	Double fHigh;
	
	final List<StageBounds> fPeriodes;
	
	private final String fFunctionName;
	private final String fElementName;
	String fName;
	String fSimpleName;

	int[] fIndices;
	/**
	 * 
	 * @param pPeriodes
	 * @param pLow
	 * @param pHigh
	 * @param pElementName
	 * @param pConverter Si null, alors {@link WobjDataConverter#IDENTITY}
	 * @param pFunctionName 
	 */
	public AbstractObjectiveFunction(List<StageBounds> pPeriodes, Double pLow,
			Double pHigh, String pElementName, WobjDataConverter pConverter,
			String pFunctionName) {
		super();
		
		fLow = pLow;
		fHigh = pHigh;
		fPeriodes = pPeriodes;
		fElementName = pElementName;
		fConverter = pConverter == null ? WobjDataConverter.IDENTITY : pConverter;
		fFunctionName = pFunctionName;
	}

	public WobjDataConverter getConverter() {
		return fConverter;
	}

	abstract public double computeValue(double[] pValeursSimulees);
	
	/**
	 * Réinitialise la fonction avec les valeurs observées puis calcule la valeur
	 * pour les valeurs simulées.
	 * 
	 * @param pValeursObservees
	 * @param pValeursSimulees
	 * @return
	 */
	final public double computeValue(double[] pValeursObservees,
			double[] pValeursSimulees) {
		// The IO shift is whatever the last init stored; it is null until init has run, and
		// unboxing it then throws.
		init(pValeursObservees, fIOShift);
		return computeValue(pValeursSimulees);
	}

	public Double getHigh() {
		return fHigh;
	}
	
	public Double getLow() {
		return fLow;
	}

	protected String labelForQminMax(String pVarname) {
		String s = pVarname;
		
		if (fLow != null && fHigh != null) {
			s += " \u2208 [" + fLow + ", " + fHigh + "]";
		}
		else if (fLow != null) {
			s += " \u2265 " + fLow;
		}
		else if (fHigh != null) {
			s += " \u2264 " + fHigh;
		}
		
		return "(" + s + ")";
	}
	
	public String getSimpleName() {
		return fSimpleName;
	}
	
	public String toString() {
		return getSimpleName();
	}
	
	public String getName() {
		return fName;
	}
	
	public String getElementName() {
		return fElementName;
	}

	public abstract void init(double[] pValeursObservees, int pIOShift);

	double[] convert(double[] data) {
		IWobjDataConverter dataConverter = fConverter.getDataConverter();
		
		double[] res = new double[data.length];
		// Only indices kept by initIndicesAndConvert are converted; every other slot stays 0, so
		// init must run before this.
		for (int i : fIndices)
			res[i] = dataConverter.convert(data[i]);
		
		return res;
	}

	/**
	 * Initialise les indices valides pour traiter le calcul sur les périodes (susceptible de réduire le
	 * nombre de données à traiter). Effectue de conversion du tableau original de données.
	 * 
	 * @param pValeursObservees
	 * @return Le tableau converti.
	 */
	protected double[] initIndicesAndConvert(double[] pValeursObservees) {
		int[] indices = new int[pValeursObservees.length];
		
		IWobjDataConverter dataConverter = fConverter.getDataConverter();
		int n = 0;
		// Starting from a clone keeps values outside every period unconverted but present, so
		// indices still match the source array.
		double[] res = pValeursObservees.clone();
		for (StageBounds p : fPeriodes) {
			for (int i = p.getDebut(); i <= p.getFin(); i++) {
				res[i] = dataConverter.convert(pValeursObservees[i]);
				
				// The filter tests the raw observed value, not the converted one; bounds are
				// strict, so a value equal to low or high is dropped.
				if (!Double.isNaN(pValeursObservees[i]) 
						&& (fLow  == null || pValeursObservees[i] > fLow)
						&& (fHigh  == null || pValeursObservees[i] < fHigh)) {
					indices[n++] = i;
				}
			}
		}
		
		// An empty period list or all filtered data leaves fIndices empty, and criteria then
		// compute over no points.
		fIndices = Arrays.copyOfRange(indices, 0, n);
		return res;
	}

	public String getFunctionName() {
		return fFunctionName;
	}
}
