/*
 * Carries one run's output: the simulated flow and head series alongside the observed head. The
 * constructor stores the given arrays and the getters return those same references, so changes to
 * elements show through.
 */
package fr.quanonor.karstmod.run.model;

public class RunResult {

  private final double fQSimulatedValues[];
  private final double fZSimulatedValues[];
  private final double fZObservedValues[];

  public RunResult(
      double[] pQSimulatedValues,
      double[] pZSimulatedValues,
      double[] pZObservedValues) {
    fQSimulatedValues = pQSimulatedValues;
    fZSimulatedValues = pZSimulatedValues;
    fZObservedValues = pZObservedValues;
  }

  public double[] getQSimulatedValues() {
    return fQSimulatedValues;
  }

  public double[] getZSimulatedValues() {
    return fZSimulatedValues;
  }

  public double[] getZObservedValues() {
    return fZObservedValues;
  }
}
