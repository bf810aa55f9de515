package fr.quanonor.karstmod.modele.obj;

/**
 * Interface de conversion de valeurs appliquées à l'intérieur d'un critère
 * objectif.
 */
public interface IWobjDataConverter {
	/**
	 * Applied to both observed and simulated values before a criterion is computed.
	 */
	public double convert(double pValue);
}
