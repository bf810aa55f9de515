/*
 * Holds the working series of one model run: forcing and observed inputs, reservoir levels, flux
 * series, and the term tables used when a reservoir runs with infinite Tc. The sized constructor
 * takes observed flow and head from InputData, takes each forcing series from input only when its
 * RunModelStructure flag is set, and uses a zero array otherwise. init must come next: it reads
 * the series length from QES, resets the run counters, allocates loss arrays, and builds the k,
 * theta and h tables, writing each chosen term count back into RunModelParameters. raz zeroes flux
 * series in place.
 */
package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.InputData;

import java.util.Arrays;

public class RunModelData {
  /**
   * Leaves every array null, so init throws a NullPointerException on QES.length unless the arrays
   * are assigned directly first.
   */
  public RunModelData() {}

  /**
   * Constructor
   * 
   * @param pInputData
   * @param pStructure
   * @param tmax number of known values
   */
  public RunModelData(InputData pInputData, RunModelStructure pStructure, int tmax) {
    // Flux and forcing arrays get tmax + 1 slots, while reservoir levels and theta exports get
    // tmax + 2; for example, tmax = 365 gives 366-slot fluxes and 367-slot levels.
    int tmax1 = tmax + 1;
    int tmax2 = tmax + 2;
    Qobs = pInputData.getQobsVector().toArray();
    Zobs = pInputData.getHPiezoVector().toArray();

    // A disabled input gets a zero array of tmax + 1 slots, whereas an enabled one has whatever
    // length its input vector has.
    ET = (pStructure.aET) ? pInputData.getETVector().toArray() : new double[tmax1];
    ETeff = new double[tmax1];

    P = (pStructure.aP) ? pInputData.getRainfallVector().toArray() : new double[tmax1];
    QpumpL = (pStructure.aQpumpL) ? pInputData.getQpumpLVector().toArray() : new double[tmax1];
    QpumpM = (pStructure.aQpumpM) ? pInputData.getQpumpMVector().toArray() : new double[tmax1];
    QpumpC = (pStructure.aQpumpC) ? pInputData.getQpumpCVector().toArray() : new double[tmax1];
    QpumpS = (pStructure.aQpumpS) ? pInputData.getQpumpSVector().toArray() : new double[tmax1];
    QpumpSeff = new double[tmax1];

    // Level arrays hold one slot more than the flux arrays built below.
    E = new double[tmax2];
    L = new double[tmax2];
    M = new double[tmax2];
    C = new double[tmax2];
    QS = new double[tmax1];
    Z = new double[tmax1];

    thetaQrEexport = new double[tmax2];
    thetaQrLexport = new double[tmax2];
    thetaQrMexport = new double[tmax2];
    thetaQrCexport = new double[tmax2];

    QEL = new double[tmax1];
    QEM = new double[tmax1];
    QE = new double[tmax1];
    QEC = new double[tmax1];
    QES = new double[tmax1];
    QLS = new double[tmax1];
    QMS = new double[tmax1];
    QCS = new double[tmax1];
    QMC = new double[tmax1];

    Qhy = new double[tmax1];

  }

  /**
   * Initialisation
   *
   * @param pStructure
   * @param pParams
   */
  public void init(RunModelStructure pStructure, RunModelParameters pParams) {
    // offset so that index 1 + iofs addresses the first slot
    int iofs = -1;
    // Each call resets dtrest to the time step and badsolE to zero.
    dtrest = pParams.dt;
    badsolE = 0;
    // The series length comes from QES, so the sized constructor, or a direct assignment of QES,
    // must have run first.
    int tmax1 = QES.length;

    // Loss arrays are allocated for each reservoir whether or not infinite Tc is on, while Qr and
    // Qb arrays exist only for L, M and C and only when their flag is set.
    QlossE = new double[tmax1];
    if (pStructure.TcinfE) {
      // The term count grows as alpha falls and is capped at 80: alpha = 0.5 gives 10 + 25 = 35,
      // alpha = 1 gives 10, and alpha = -1 gives 110, which the cap cuts to 80. An alpha of 1.2 or
      // more gives 0 or fewer, which takes the single-term branch. Math.round returns a long,
      // hence the cast.
      pParams.nrE = (int) Math.min(80, (10 + Math.round(50 * (1 - pParams.alphaE))));
      // Tables are sized nrmax (100), above the cap of 80, so any chosen count fits; phiE is
      // scratch space for initTcinf and is not kept.
      double[] phiE = new double[pParams.nrmax];
      thetaE = new double[pParams.nrmax];
      kIfE = new double[pParams.nrmax];
      hE = new double[pParams.nrmax];
      // Every term starts at the initial level Eo.
      Arrays.fill(hE, pParams.Eo);
      if (pParams.nrE > 1) {
        double alpha = pParams.alphaE;
        double Tau0 = pParams.Tau0E;
        int nr = pParams.nrE;
        double[] theta = thetaE;
        double[] k = kIfE;
        int nrmax = pParams.nrmax;
        double small = pParams.small;
        int nitmax = pParams.nitmax;
        double tmaxIf = pParams.tmaxIf;
        double eps = pParams.eps;

        // The k and theta returned by initTcinf replace the fields, whether or not they are the
        // same arrays that were passed in.
        Functions.InitTcinfResult tmp =
            Functions.initTcinf(
                alpha,
                Tau0,
                nr,
                theta,
                k,
                nrmax,
                tmaxIf,
                small,
                eps,
                nitmax,
                phiE);
        kIfE = tmp.k;
        thetaE = tmp.theta;

      }
      else {
        // In the single-term case, slot 0 gets k = 1 / Tau0E and theta = 1, and the rest of the
        // table stays zero. A Tau0E of zero gives Infinity rather than an exception, since this is
        // double division.
        kIfE[1 + iofs] = 1 / pParams.Tau0E;
        thetaE[1 + iofs] = 1;
      }
    }

    QlossL = new double[tmax1];
    if (pStructure.TcinfL) {
      QrL = new double[tmax1];
      QbL = new double[tmax1];
      // The L, M and C blocks repeat the E block with their own alpha, Tau0 and initial level, and
      // also allocate Qr and Qb series.
      pParams.nrL = (int) Math.min(80, (10 + Math.round(50 * (1 - pParams.alphaL))));
      double[] phi = new double[pParams.nrmax];
      thetaL = new double[pParams.nrmax];
      kIfL = new double[pParams.nrmax];
      hL = new double[pParams.nrmax];
      Arrays.fill(hL, pParams.Lo);
      if (pParams.nrL > 1) {
        double alpha = pParams.alphaL;
        double Tau0 = pParams.Tau0L;
        int nr = pParams.nrL;
        double[] theta = thetaL;
        double[] k = kIfL;
        int nrmax = pParams.nrmax;
        double small = pParams.small;
        int nitmax = pParams.nitmax;
        double tmaxIf = pParams.tmaxIf;
        double eps = pParams.eps;

        Functions.InitTcinfResult tmp =
            Functions
                .initTcinf(alpha, Tau0, nr, theta, k, nrmax, tmaxIf, small, eps, nitmax, phi);
        kIfL = tmp.k;
        thetaL = tmp.theta;
      }
      else {
        kIfL[1 + iofs] = 1 / pParams.Tau0L;
        thetaL[1 + iofs] = 1;
      }
    }
    QlossM = new double[tmax1];
    if (pStructure.TcinfM) {
      QrM = new double[tmax1];
      QbM = new double[tmax1];
      pParams.nrM = (int) Math.min(80, (10 + Math.round(50 * (1 - pParams.alphaM))));
      double[] phi = new double[pParams.nrmax];
      thetaM = new double[pParams.nrmax];
      kIfM = new double[pParams.nrmax];
      hM = new double[pParams.nrmax];
      Arrays.fill(hM, pParams.Mo);
      if (pParams.nrM > 1) {
        double alpha = pParams.alphaM;
        double Tau0 = pParams.Tau0M;
        int nr = pParams.nrM;
        double[] theta = thetaM;
        double[] k = kIfM;
        int nrmax = pParams.nrmax;
        double small = pParams.small;
        int nitmax = pParams.nitmax;
        double tmaxIf = pParams.tmaxIf;
        double eps = pParams.eps;

        Functions.InitTcinfResult tmp =
            Functions
                .initTcinf(alpha, Tau0, nr, theta, k, nrmax, tmaxIf, small, eps, nitmax, phi);
        kIfM = tmp.k;
        thetaM = tmp.theta;

      }
      else {
        kIfM[1 + iofs] = 1 / pParams.Tau0M;
        thetaM[1 + iofs] = 1;
      }
    }
    QlossC = new double[tmax1];
    if (pStructure.TcinfC) {
      QrC = new double[tmax1];
      QbC = new double[tmax1];
      pParams.nrC = (int) Math.min(80, (10 + Math.round(50 * (1 - pParams.alphaC))));
      double[] phi = new double[pParams.nrmax];
      thetaC = new double[pParams.nrmax];
      kIfC = new double[pParams.nrmax];
      hC = new double[pParams.nrmax];
      Arrays.fill(hC, pParams.Co);
      if (pParams.nrC > 1) {
        double alpha = pParams.alphaC;
        double Tau0 = pParams.Tau0C;
        int nr = pParams.nrC;
        double[] theta = thetaC;
        double[] k = kIfC;
        int nrmax = pParams.nrmax;
        double small = pParams.small;
        int nitmax = pParams.nitmax;
        double tmaxIf = pParams.tmaxIf;
        double eps = pParams.eps;

        Functions.InitTcinfResult tmp =
            Functions
                .initTcinf(alpha, Tau0, nr, theta, k, nrmax, tmaxIf, small, eps, nitmax, phi);
        kIfC = tmp.k;
        thetaC = tmp.theta;
      }
      else {
        kIfC[1 + iofs] = 1 / pParams.Tau0C;
        thetaC[1 + iofs] = 1;
      }
    }
  }

  /**
   * Data
   */

  public double[] P;
  public double[] ET;
  public double[] QpumpL;
  public double[] QpumpM;
  public double[] QpumpC;
  public double[] QpumpS;
  /**
   * Observed series come from input whatever the structure flags say.
   */
  public double[] Qobs;
  public double[] Zobs;
  public double[] ETeff;
  public double[] QpumpSeff;
  public double[] Qhy;

  public double[] QES;
  public double[] QEM;
  public double[] QEL;
  public double[] QEC;
  public double[] QE;
  public double[] QMC;
  public double[] QLS;
  public double[] QMS;
  public double[] QCS;

  /**
   * Reservoir level series, each with tmax + 2 slots.
   */
  public double[] E;
  public double[] L;
  public double[] M;
  public double[] C;
  public double[] QS;
  public double[] Z;

  public double[] thetaQrEexport;
  public double[] thetaQrLexport;
  public double[] thetaQrMexport;
  public double[] thetaQrCexport;

  /**
   * Term tables are sized nrmax and stay null unless init ran with that reservoir's infinite-Tc
   * flag set.
   */
  public double[] thetaE,kIfE,hE;
  public double[] thetaL,kIfL, hL;
  public double[] thetaM,kIfM, hM;
  public double[] thetaC,kIfC, hC;

  public double[] QlossE;
  public double[] QlossL;
  public double[] QlossM;
  public double[] QlossC;

  public double[] QrL;
  public double[] QbL;
  public double[] QrM;
  public double[] QbM;
  public double[] QrC;
  public double[] QbC;

  public boolean ehy;

  public double dtrest;
  /**
   * Neither constructor nor init touches ioShift, so it stays 0 unless set from outside.
   */
  public int ioShift = 0;
  public int badsolE;
  public boolean SolE,SolL,SolM,SolC;

  /**
   * Zeroes Qhy and the nine Q flux series in place, skipping null ones; levels, Z, QS, losses and
   * Qr/Qb are left as they are.
   */
  public void raz() {
    double[][] tab = {Qhy, QES, QEM, QEL, QEC, QE, QMC, QLS, QMS, QCS};
    for (double[] t : tab) {
      if (t != null) {Arrays.fill(t, 0.0);}
    }
  }
}
