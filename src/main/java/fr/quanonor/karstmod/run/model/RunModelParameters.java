package fr.quanonor.karstmod.run.model;

public class RunModelParameters {

  public RunModelParameters() {}

  /*
   * Data
   */

  public double dt;
  public int ios;

  /*
   * Parameters to be changed
   */

  public double A;
  /**
   * Seconds in one day: 60 * 60 * 24 = 86400.
   */
  public double B = 60 * 60 * 24; // time base in s

  // Initial values of water levels (m)
  public double Eo, Mo, Co, Lo;

  public double Emin;

  // Parameters of water loss
  public double kloss, Eloss, aloss, xloss;

  public double xc;

  // Parameters of the Qhy flux
  public double khy, Ehy, Dhy, ahy, xhy;

  // Parameters of the QEC and QES fluxes
  public double kEC, aEC, kES, aES;

  // Parameters of the QEL and QEM fluxes
  public double kEL, aEL, kEM, aEM;

  public double xEC, xEM;

  // Parameters of the QLS, QMS, QCS and QMC fluxes
  public double kLS, aLS, kMS, aMS;
  public double kCS, aCS, kMC, aMC;

  public double Z0E, omegaE, Z0L, omegaL;
  public double Z0M, omegaM, Z0C, omegaC;

  // Infinite Tc parameters
  // ----------------------

  // Reservoir E
  public double alphaE, Tau0E, hminE, hmaxE;

  // Reservoir L
  public double alphaL, Tau0L, hmaxL;

  // Reservoir M
  public double alphaM, Tau0M, hmaxM;

  // Reservoir C
  public double alphaC, Tau0C, hmaxC;


  /**
   * Fixed upper bound on the number of slots for the infinite Tc arrays. The nr values computed in
   * RunModelData.init must not exceed it.
   */
  public final int nrmax = 100;
  public final double small = 1e-20;
  public final int nitmax = 1000;
  public final int tmaxIf = 1000;
  public final double eps = 1e-15;
  /**
   * Written by RunModelData.init from alpha, not set as inputs.
   */
  public int nrE,nrL,nrM,nrC;

}
