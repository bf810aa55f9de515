package fr.quanonor.karstmod.modele.montecarlo;

/**
 * Interface des générateurs aléatoires.
 */
public interface IRandomGenerator {
	/**
	 * Meaning of the seed depends on the implementation: a skip count for Sobol, a Random seed for
	 * the basic generator.
	 */
	void setSeed(int pSeed);
	
	/**
	 * Each point has one coordinate per dimension given at construction.
	 */
	double[] nextPoint();
}
