/*
 * Pairs one parameter's sequence of sensitivity indexes, one per iteration, with a confidence
 * interval; both are kept exactly as passed in.
 */
package fr.quanonor.karstmod.modele;

import java.util.List;

/**
 * Liste des Sensitivity Indexes pour un paramètre selon le numéro d'itération (optimisation).
 *
 */
public class ParameterSSI {

	private final List<SensitivityIndexes> fIndexes;
	private final SensitivityIndexesConfidenceInterval fConfidenceInterval;

	public ParameterSSI(List<SensitivityIndexes> pIndexes, SensitivityIndexesConfidenceInterval pConfidenceInterval) {
		fIndexes = pIndexes;
		fConfidenceInterval = pConfidenceInterval;
	}

	public List<SensitivityIndexes> getIndexes() {
		return fIndexes;
	}

	public SensitivityIndexesConfidenceInterval getConfidenceInterval() {
		return fConfidenceInterval;
	}

	/**
	 * Takes the final element as the latest iteration; on an empty list this throws
	 * IndexOutOfBoundsException.
	 */
	public SensitivityIndexes lastSensitivityIndex() {
		return fIndexes.get(fIndexes.size() - 1);
	}
}
