package fr.quanonor.karstmod.modele.montecarlo;

import org.apache.commons.math3.random.SobolSequenceGenerator;

/**
 * Classe d'adaptation du générateur d'Apache
 * {@link org.apache.commons.math3.random.SobolSequenceGenerator}.
 */

public class AMSobolGenerator implements IRandomGenerator {
	private final SobolSequenceGenerator fGenerator;
	private final int fDimension;

	/**
	 * @param pDimension
	 * @see org.apache.commons.math3.random.SobolSequenceGenerator#SobolSequenceGenerator(int)
	 */
	public AMSobolGenerator(int pDimension) {
		fDimension = pDimension;
		// The dimension fixes the length of every vector returned by nextPoint.
		fGenerator = new SobolSequenceGenerator(fDimension);
		// The first two Sobol points, all 0 then all 0.5, have equal coordinates, so the A and B
		// halves of a sensitivity sample would coincide; they are skipped.
		fGenerator.skipTo(2);
	}

	/**
	 * Initialise le générateur en appelant pSeed fois
	 * {@link SobolSequenceGenerator#nextVector()}.
	 * 
	 * @param pSeed
	 */
	@Override
	public void setSeed(int pSeed) {
		// The seed is a skip count, not a random seed: seed 5 discards the five Sobol points
		// after those two; zero or negative skips nothing. Calling it twice skips further.
		for (int i = 0; i < pSeed; i++)
			fGenerator.nextVector();
	}

	/**
	 * 
	 * @return {@link SobolSequenceGenerator#nextVector()}
	 */
	@Override
	public double[] nextPoint() {
		return fGenerator.nextVector();
	}

}
