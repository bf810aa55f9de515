/*
 * Holds the accumulated state of a sensitivity run. The fS and fSt arrays, both sums and the count
 * are replaced on each update. The A, B and AB sample outputs are appended instead, so they grow
 * across runs. getS and getSt return copies; the other arrays are returned as they are.
 */
package fr.quanonor.karstmod.run;

public class SSIRunnerData {
	private double[] fS;
	private double[] fSt;
	private double fSumy;
	private double fSumy2;
	private int fNy;

	private double[] fA;
	private double[] fB;
	private double[][] fAB;
	
	public SSIRunnerData(int pNbParams) {
		fS      = new double[pNbParams];
		fSt     = new double[pNbParams];
	    fSumy   = 0;
		fSumy2  = 0;
		fNy     = 0;
		// Empty arrays make the first update adopt the new arrays directly, through concat.
		fA      = new double[0];
		fB      = new double[0];
		fAB     = new double[0][0];
	}

	public SSIRunnerData(double[] pS, double[] pSt, double pSumy, double pSumy2, int pNy, double[] pA, double[] pB, double[][] pAB) {
		fS      = pS;
		fSt     = pSt;
	    fSumy   = pSumy;
		fSumy2  = pSumy2;
		fNy     = pNy;
		fA      = pA;
		fB      = pB;
		fAB     = pAB;
	}

	public double[] getS() {
		return fS.clone();
	}
	
	public double[] getSt() {
		return fSt.clone();
	}
	
	
	public double getSumy() {
		return fSumy;
	}

	public double getSumy2() {
		return fSumy2;
	}

	public int getNy() {
		return fNy;
	}

	/**
	 * Number of samples stored so far in fA.
	 */
	public int length() {
		return fA.length;
	}
	
	public double[] getA() {
		return fA;
	}

	public double[] getB() {
		return fB;
	}

	public double[][] getAB() {
		return fAB;
	}

	/**
	 * Passing pS or pSt keeps a reference to that array rather than copying it.
	 */
	public void update(
			double[] pS, double[] pSt, double pSumy, double pSumy2, int pNy, double[] pA, double[] pB, double[][] pAB) {
		fS      = pS;
		fSt     = pSt;
	    fSumy   = pSumy;
		fSumy2  = pSumy2;
		fNy     = pNy;
		fA      = concat(fA,  pA);
		fB      = concat(fB,  pB);
		fAB     = concat(fAB, pAB);
	}
	
	/**
	 * When pT1 is empty, pT2 itself is returned, not a copy; otherwise, [1, 2] and [3] give [1, 2,
	 * 3].
	 */
	private static double[] concat(double[] pT1, double[] pT2) {
		if (pT1.length>0) {
			double[] tmp = new double[pT1.length + pT2.length];
			System.arraycopy(pT1, 0, tmp, 0, pT1.length);
			System.arraycopy(pT2, 0, tmp, pT1.length, pT2.length);
			return tmp;
		} else {
			return pT2;
		}
	}

	/**
	 * Rows are joined pairwise, e.g. [[1],[2]] and [[3],[4]] give [[1,3],[2,4]], so pT2 needs at
	 * least as many rows as pT1.
	 */
	private static double[][] concat(double[][] pT1, double[][] pT2) {
		if (pT1.length==0)
			return pT2;
		double[][] tmp = new double[pT1.length][pT1[0].length];
		for (int i=0; i<pT1.length; i++){
			tmp[i] = concat(pT1[i], pT2[i]);
		}
		return tmp;		
	}
}
