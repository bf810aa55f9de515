/*
 * Declares one strategy method computing a double from run parameters, data and an integer index.
 */
package fr.quanonor.karstmod.run.model;

public interface IResolE {
	double solve(RunModelParameters pParameters, RunModelData pData, int pK);
}
