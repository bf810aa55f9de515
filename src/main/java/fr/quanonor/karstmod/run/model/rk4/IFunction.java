/*
 * Derivative callback for RungeKutta4, given step start t0, stage time t and state u.
 */
package fr.quanonor.karstmod.run.model.rk4;

public interface IFunction {

  public double uprime(double t0, double t, double u);
}
