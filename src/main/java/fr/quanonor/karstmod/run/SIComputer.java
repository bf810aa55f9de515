package fr.quanonor.karstmod.run;

public class SIComputer {
    private int n;
    private final SSIModel fModel;

	public SIComputer(SSIModel pModel) {
		fModel = pModel;
	}

	/**
	 * Each point gives nbParams + 2 evaluations: A, B and one AB per parameter.
	 */
	public void compute(AbstractSSIRunner pRunner) {
		int nbParams = fModel.getNbParams();
		double[] A = new double[nbParams];
		double[] B = new double[nbParams];
		double[] AB = new double[nbParams];
		n = 0;
		// next() is 1-based and returns -1 when done, so t is the 0-based index and the loop stops
		// at a negative value.
		for (int t; (t=pRunner.next()-1)>=0;) {
			// each point holds the A sample followed by the B sample
			double[] X = pRunner.getPoint(t);
			System.arraycopy(X, 0, A, 0, nbParams);
			System.arraycopy(X, nbParams, B, 0, nbParams);
			pRunner.setA(fModel.eval(A), t);
			pRunner.setB(fModel.eval(B), t);
			System.arraycopy(A, 0, AB, 0, nbParams);
			// evaluate A with only its i-th coordinate taken from B
			for (int i=0; i<nbParams; i++) {
				AB[i] = B[i];
				pRunner.setAB(fModel.eval(AB), i, t);
				// Restores A[i] so AB differs from A in only one coordinate at a time.
				AB[i] = A[i];
			}
			n++;
			pRunner.worked();
		}
	}

	public int getN() {
		return n;
	}
}
