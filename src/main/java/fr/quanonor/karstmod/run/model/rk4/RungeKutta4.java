/*
 * Advances a scalar equation by one classic fourth-order Runge-Kutta step, taking each stage's
 * derivative from an IFunction. test1 and test2 integrate a sample equation, with a power-law
 * decay term and one input pulse, over 1199 unit steps and print a derived series.
 */
package fr.quanonor.karstmod.run.model.rk4;

import java.util.Locale;

public class RungeKutta4 {
  private final IFunction fFunction;

  public RungeKutta4(IFunction pFunction) {
    fFunction = pFunction;
  }

  /**
   * All four stages receive the original t0, so an IFunction can hold inputs fixed over the whole
   * step while the stage time t moves.
   */
  public double next(double t0, double u0, double dt) {
    double f0 = fFunction.uprime(t0, t0, u0);

    double t1 = t0 + dt / 2.0;
    double u1 = u0 + dt * f0 / 2.0;
    double f1 = fFunction.uprime(t0, t1, u1);

    double t2 = (t0 + dt / 2.0) + 0.0;
    double u2 = (u0 + dt * f1 / 2.0) + 0.0;
    double f2 = fFunction.uprime(t0, t2, u2);

    double t3 = t0 + dt;
    double u3 = u0 + dt * f2;
    double f3 = fFunction.uprime(t0, t3, u3);

    // Weights 1, 2, 2, 1 over 6 give the fourth-order estimate; with a constant derivative c every
    // stage equals c, so u0 = 50, dt = 1, c = -2.5 gives 47.5.
    return u0 + dt * (f0 + 2 * f1 + 2 * f2 + f3) / 6;
  }

  public static void test1(String[] args) {
    Locale.setDefault(Locale.ENGLISH);

    double dt = 1;
    int n = (int)(1200 / dt);

    double RA = 3e6;
    double B = 86400e3;
    double[] P = new double[n];
    P[9] = 40;
    double[] H = new double[n];
    double[] Q = new double[n];

    double t0 = 0;

    RungeKutta4 rk4 = new RungeKutta4(new IFunction() {
      double kES      = 1.e-3;
      double kEC      = 0.;
      double uref     = 1.;
      double alpha    = 2.;
      double Threshold = 0.;

      @Override
      public double uprime(double t0, double t, double u) {
        // At or below Threshold the derivative is zero, P included, so u stops changing; above it,
        // u = 50 gives a decay term of -1e-3 * 50^2 = -2.5 before P is added.
        if (u <= Threshold) {
          return 0.0;
        } else {
          return -kES * Math.pow((u - Threshold) / uref, alpha) + -kEC * u + P[(int)(t0)];
        }
      }
    });

    H[0] = 50;
    double u0 = H[0];
    System.out.printf("%d\t%2.4f\n", 0, Q[0]);
    // Runs n - 1 steps so H[i + 1] stays inside the n-element arrays; (int) t0 reaches at most n -
    // 2, which keeps the P index in range.
    for (int i = 0; i < n - 1; i++) {
      double t1 = t0 + dt;
      double u1 = rk4.next(t0, u0, dt);
      t0 = t1;
      u0 = u1;

      H[i + 1] = u1;

      // Q is the step's change in H minus that step's P entry, and it is printed scaled by RA / B.
      Q[i + 1] = H[i + 1] - H[i] - P[i];

      System.out.printf("%d\t%.6g\n", i + 1, Q[i + 1] * RA / B);
    }

  }

  public static void test2(String[] args) {
    Locale.setDefault(Locale.ENGLISH);

    double dt = 1;
    int n = (int)(1200 / dt);

    double RA = 3e6;
    double B = 86400e3;
    double[] P = new double[n];
    P[9] = 40;
    double[] H = new double[n];
    double[] Q = new double[n];

    double t0 = 0;

    RungeKutta4 rk4 = new RungeKutta4(new IFunction() {
      double kES      = 1.e-3;
      double kEC      = 0.;
      double uref     = 1.;
      double alpha    = 2.;
      double Threshold = 0.;

      @Override
      public double uprime(double t0, double t, double u) {
        if (u <= Threshold) {
          return 0.0;
        } else {
          return -kES * Math.pow((u - Threshold) / uref, alpha) + -kEC * u + P[(int)(t0)];
        }
      }
    });

    H[0] = 50;
    double u0 = H[0];
    System.out.printf("%d\t%2.4f\n", 0, Q[0]);
    for (int i = 0; i < n - 1; i++) {
      double t1 = t0 + dt;
      double u1 = rk4.next(t0, u0, dt);
      t0 = t1;
      u0 = u1;

      H[i + 1] = u1;

      Q[i + 1] = H[i + 1] - H[i] - P[i];

      System.out.printf("%d\t%.6g\n", i + 1, Q[i + 1] * RA / B);

      System.out.printf("%d\t%.6g\n", i + 1, Q[i + 1] * RA / B);

      System.out.printf("%d\t%.6g\n", i + 1, Q[i + 1] * RA / B);
    }

  }

  public static void main(String[] args) {
    test1(args);
  }
}
