package fr.velvatec.graphique;

/**
 * De quoi positionner pour les axes et les panels.
 *
 */
public interface Positionnable {

	/**
	 * retourne la repartition d'un elements du repere.
	 * @return Repartition la repartition
	 */
	public Repartition getRepartition();
	
	/**
	 * intervalle de repartition
	 * @return double l'invervalle
	 */
	public double getIntervalle();
	
	/**
	 * @param pDouble
	 */
	public void setIntervalle(final double pDouble);
	
	/**
	 * @return int le nombre d'interalles depuis Min a Max
	 */
	public int getNombre();
	/**
	 * @param pInt
	 */
	public void setNombre(final int pInt);
	
	
	/**
	 * @param pAxe
	 * @return double l'intervalle calcule pour l'axe
	 */
	public double computeIntervalle(final Axe pAxe);
	
	/**
	 * Returns null when no minimum spacing applies; when set, its space value overrides the
	 * interval.
	 */
	public MinSpaceVerifier getMinSpaceVerifier();
	
	/**
	 * True when positions must be whole numbers.
	 */
	public boolean isIntValues();
	
	/**
	 * True when wide ranges should use power-of-ten steps.
	 */
	public boolean isValeursRondes();
}
