/*
 * Fills one reused array with uniform doubles from java.util.Random; each nextPoint call
 * overwrites the array returned by the previous call.
 */
package fr.quanonor.karstmod.modele.montecarlo;

import java.util.Random;

public class BasicRandomGenerator implements IRandomGenerator {
	private final Random fRandom = new Random();
	private final double[] fPoints;

	public BasicRandomGenerator(int pDimension) {
		super();
		fPoints = new double[pDimension];
	}

	@Override
	public void setSeed(int pSeed) {
		fRandom.setSeed(pSeed);
	}

	@Override
	public double[] nextPoint() {
		for (int i = 0; i < fPoints.length; i++)
			fPoints[i] = fRandom.nextDouble();

		return fPoints;
	}

}
