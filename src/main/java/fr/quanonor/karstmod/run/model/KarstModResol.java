/*
 * Advances the karst reservoir model by one time step t, with every level and flow read from and
 * written into the shared data object. The epikarst E is solved first, and it fills QEL, QEM, QEC
 * and QES. The long-term (L), medium-term (M) and short-term (C) reservoirs then read those flows,
 * so the block order must stay as it is. When M and C exchange water, a joint step replaces their
 * separate solves. Last, all outlet flows are summed into QS, minus pumping.
 */
package fr.quanonor.karstmod.run.model;

import static fr.quanonor.karstmod.run.model.Functions.MCth;
import static fr.quanonor.karstmod.run.model.Functions.Qth;
import static fr.quanonor.karstmod.run.model.Functions.ki;
import static fr.quanonor.karstmod.run.model.Functions.resolTcinf;
import static java.lang.Math.max;
import static java.lang.Math.min;

public class KarstModResol {
    private final RunModelParameters par;
    private final RunModelStructure str;
    private final RunModelData dat;

    public KarstModResol(RunModelParameters pPar, RunModelStructure pStr, RunModelData pDat) {
        par = pPar;
        str = pStr;
        dat = pDat;
    }

    /**
     * Reads index t and writes index t+1 in the level arrays, so t+1 must be in range. Returns
     * false only when QS[t] is NaN; an infinite sum still returns true.
     */
    public boolean run(int t, IResolE pResolE) {
        double L12, M12, C12, SM, SC, kMSi, kCSi, kMCi, QMSCS, Qtot; // Variables temporaires
        // RESEAU EPIKARST
        if (str.TcinfE) {
            // The result carries the new level hav, the outflows Qrtot and Qbtot, the exported
            // thetaQr, and the state h and s. Because hE is replaced by h below, each call depends
            // on the previous step's call.
            var tmpRes = resolTcinf(dat.E[t], par.nrE, dat.thetaE, dat.hE, dat.P[t], dat.ET[t], par.hmaxE, par.hminE, dat.kIfE, par.dt);
            dat.thetaQrEexport[t] = tmpRes.thetaQr;
            dat.E[t + 1] = tmpRes.hav;

            // The three shares add back up to Qrtot. For example, Qrtot=10, xloss=0.2 and xc=0.5
            // give a loss of 2, QEC of 4 and QES of 4.
            if (par.xloss != 0.0) {
                dat.QlossE[t] = tmpRes.Qrtot * par.xloss;
                dat.QEC[t] = tmpRes.Qrtot * (1 - par.xloss) * par.xc;
                dat.QES[t] = tmpRes.Qrtot * (1 - par.xloss) * (1 - par.xc);
            } else {
                // Without a loss fraction, all of Qrtot goes to the first enabled destination. If
                // no flag is set, none of these arrays is written.
                if (str.QrE2C)
                    dat.QEC[t] = tmpRes.Qrtot;
                else if (str.QrE2S)
                    dat.QES[t] = tmpRes.Qrtot;
                else if (str.QrE2loss)
                    dat.QlossE[t] = tmpRes.Qrtot;
            }

            // Qbtot is assigned when it goes to L or M, but it is added on top of the Qr share
            // when it goes to C or S. That is why this routing must come after the Qr routing
            // above.
            if (str.QbE2L) {
                dat.QEL[t] = tmpRes.Qbtot;
            } else if (str.QbE2M) {
                dat.QEM[t] = tmpRes.Qbtot;
            } else if (str.QbE2C) {
                dat.QEC[t] += tmpRes.Qbtot;
            } else if (str.QbE2S) {
                dat.QES[t] += tmpRes.Qbtot;
            }
            dat.hE = tmpRes.h;
            // Evapotranspiration actually met is capped by the sum of s and rainfall.
            dat.ETeff[t] = min(tmpRes.s + dat.P[t], dat.ET[t]);
        } else {
            // The external solver writes E[t+1] itself, because the next lines read it. It returns
            // the total outflow Qtot.
            Qtot = pResolE.solve(par, dat, t);
            if (!str.TcinfE) {
                // Unless E ends the step exactly at Emin, the full ET demand counts as met. At
                // Emin, ETeff is whatever the water balance could supply. For example, E[t]=5,
                // Emin=0, dt=1, P=2 and Qtot=4 give 5+2-4=3, clamped at 0.
                if (dat.E[t + 1] != par.Emin) {
                    dat.ETeff[t] = dat.ET[t];
                } else {
                    dat.ETeff[t] = max((dat.E[t] - par.Emin) / par.dt + (dat.P[t] - Qtot), 0);
                }
            }
        }
        // RESERVOIR LT LONG TERME
        if (str.aL) {
            if (str.TcinfL) {
                // L is fed only by QEL, and its lower height bound is 0, not a parameter.
                var tmpRes = resolTcinf(dat.L[t], par.nrL, dat.thetaL, dat.hL, dat.QEL[t], dat.QpumpL[t], par.hmaxL, 0, dat.kIfL, par.dt);
                dat.thetaQrLexport[t] = tmpRes.thetaQr;
                dat.L[t + 1] = tmpRes.hav;
                dat.QbL[t] = tmpRes.Qbtot;
                // QLS starts as the Qbtot outflow. Qr is added to it only when Qr is not routed to
                // loss, and in the loss case QrL[t] is left unwritten.
                dat.QLS[t] = tmpRes.Qbtot;
                if (str.QrL2loss)
                    dat.QlossL[t] = tmpRes.Qrtot;
                else {
                    dat.QrL[t] = tmpRes.Qrtot;
                    dat.QLS[t] += tmpRes.Qrtot;
                    dat.QlossL[t] = 0.0;
                }
                dat.hL = tmpRes.h;
            } else if (dat.SolL) {
                // tmp[0] is the new level and tmp[1] is the outflow over the step.
                var tmp = Qth(par.kLS, par.aLS, dat.L[t], dat.L[t], dat.QEL[t] - dat.QpumpL[t], par.dt, false);
                dat.L[t + 1] = tmp[0];
                dat.QLS[t] = tmp[1];
            } else {
                // A two-stage step: a half-dt call gives the intermediate level L12, which is then
                // passed with the start level into a full-dt call.
                var tmp = Qth(par.kLS, par.aLS, dat.L[t], dat.L[t], dat.QEL[t] - dat.QpumpL[t], par.dt / 2.0, false);
                L12 = tmp[0];
                tmp = Qth(par.kLS, par.aLS, dat.L[t], L12, dat.QEL[t] - dat.QpumpL[t], par.dt, false);
                dat.L[t + 1] = tmp[0];
                dat.QLS[t] = tmp[1];
            }
        }
        // RESERVOIR IL MOYEN TERME
        if (str.aM) {
            if (str.TcinfM) {
                var tmpRes = resolTcinf(dat.M[t], par.nrM, dat.thetaM, dat.hM, dat.QEM[t], dat.QpumpM[t], par.hmaxM, 0, dat.kIfM, par.dt);
                dat.thetaQrMexport[t] = tmpRes.thetaQr;
                dat.M[t + 1] = tmpRes.hav;
                dat.QbM[t] = tmpRes.Qbtot;
                dat.QMS[t] = tmpRes.Qbtot;
                if (str.QrM2loss)
                    dat.QlossM[t] = tmpRes.Qrtot;
                else {
                    dat.QrM[t] = tmpRes.Qrtot;
                    dat.QMS[t] += tmpRes.Qrtot;
                    dat.QlossM[t] = 0.0;
                }
                dat.hM = tmpRes.h;
            } else {
                // M is solved alone only when M–C exchange is off, kMC is zero or both levels are
                // equal. The coupled block below uses the negation of this test, so it takes over
                // M[t+1] in the other case.
                if (!str.aQMC || par.kMC == 0 || dat.M[t] == dat.C[t]) {//IL MOYEN TERME INDEPENDANT DU IL COURT TERME
                    SM = dat.QEM[t] - dat.QpumpM[t];
                    if (dat.SolM) {//IL MOYEN TERME RESOLUTION PAR HEUN
                        var tmp = Qth(par.kMS, par.aMS, dat.M[t], dat.M[t], SM, par.dt, str.blessM);
                        dat.M[t + 1] = tmp[0];
                        dat.QMS[t] = tmp[1];
                    } else {//IL MOYEN TERME RESOLUTION PAR PRODUIT DES MENDES
                        var tmp = Qth(par.kMS, par.aMS, dat.M[t], dat.M[t], SM, par.dt / 2.0, str.blessM);
                        M12 = tmp[0];
                        tmp = Qth(par.kMS, par.aMS, dat.M[t], M12, SM, par.dt, str.blessM);
                        dat.M[t + 1] = tmp[0];
                        dat.QMS[t] = tmp[1];
                    }
                }
            }
        }
        // RESERVOIR IL COURT TERME
        if (str.aC) {
            if (str.TcinfC) {
                // C also receives the xhy share of Qhy when aQhy is set. The remaining (1-xhy)
                // share goes straight into QS at the end.
                var tmpRes = resolTcinf(dat.C[t], par.nrC, dat.thetaC, dat.hC, dat.QEC[t] + (str.aQhy ? par.xhy * dat.Qhy[t] : 0.0), dat.QpumpC[t], par.hmaxC, 0, dat.kIfC, par.dt);
                dat.thetaQrCexport[t] = tmpRes.thetaQr;
                dat.C[t + 1] = tmpRes.hav;
                dat.QbC[t] = tmpRes.Qbtot;
                dat.QCS[t] = tmpRes.Qbtot;
                if (str.QrC2loss)
                    dat.QlossC[t] = tmpRes.Qrtot;
                else {
                    dat.QrC[t] = tmpRes.Qrtot;
                    dat.QCS[t] += tmpRes.Qrtot;
                    dat.QlossC[t] = 0.0;
                }
                dat.hC = tmpRes.h;
            } else {
                if (!str.aQMC || par.kMC == 0 || dat.M[t] == dat.C[t]) {//IL COURT TERME INDEPENDANT DU IL MOYEN TERME
                    SC = dat.QEC[t] - dat.QpumpC[t] + (str.aQhy ? par.xhy * dat.Qhy[t] : 0.0);
                    if (dat.SolC) {//IL COURT TERME RESOLUTION PAR HEUN
                        var tmp = Qth(par.kCS, par.aCS, dat.C[t], dat.C[t], SC, par.dt, str.blessC);
                        dat.C[t + 1] = tmp[0];
                        dat.QCS[t] = tmp[1];
                    } else {//IL COURT TERME RESOLUTION PAR PRODUIT DES MENDES
                        var tmp = Qth(par.kCS, par.aCS, dat.C[t], dat.C[t], SC, par.dt / 2.0, str.blessC);
                        C12 = tmp[0];
                        tmp = Qth(par.kCS, par.aCS, dat.C[t], C12, SC, par.dt, str.blessC);
                        dat.C[t + 1] = tmp[0];
                        dat.QCS[t] = tmp[1];
                    }
                }
            }
        }
        // RESERVOIR IL
        if (str.aC && str.aM && str.aQMC && par.kMC != 0 && dat.M[t] != dat.C[t]) {// IL MOYEN TERME ET IL COURT TERME INTERDEPENDANT
            SM = dat.QEM[t] - dat.QpumpM[t];
            SC = dat.QEC[t] - dat.QpumpC[t] + (str.aQhy ? par.xhy * dat.Qhy[t] : 0.0);
            // A negative level gives a zero outlet coefficient, so no outflow is computed from a
            // negative store.
            if (dat.M[t] >= 0) {
                kMSi = ki(par.kMS, par.aMS, dat.M[t]);
            } else {
                kMSi = 0.0;
            }
            if (dat.C[t] >= 0) {
                kCSi = ki(par.kCS, par.aCS, dat.C[t]);
            } else {
                kCSi = 0.0;
            }
            // The exchange coefficient depends on the size of the head difference, not its sign.
            kMCi = ki(par.kMC, par.aMC, Math.abs(dat.M[t] - dat.C[t]));
            if (dat.SolM && dat.SolC) {//IL MOYEN TERME ET IL COURT TERME : RESOLUTION PAR HEUN
                var tmp = MCth(dat.M[t], dat.C[t], kMCi, kMSi, kCSi, SM, SC, par.dt);
                dat.M[t + 1] = tmp[0];
                dat.C[t + 1] = tmp[1];
            } else {//IL MOYEN TERME ET IL COURT TERME : RESOLUTION PAR PRODUIT DES MENDES
                // A half step gives M12 and C12. All three coefficients are recomputed at those
                // levels, and the full step then restarts from M[t] and C[t].
                var tmp = MCth(dat.M[t], dat.C[t], kMCi, kMSi, kCSi, SM, SC, par.dt / 2.0);
                M12 = tmp[0];
                C12 = tmp[1];
                if (M12 >= 0) {
                    kMSi = ki(par.kMS, par.aMS, M12);
                } else {
                    kMSi = 0.0;
                }
                if (C12 >= 0) {
                    kCSi = ki(par.kCS, par.aCS, C12);
                } else {
                    kCSi = 0.0;
                }
                kMCi = ki(par.kMC, par.aMC, Math.abs(M12 - C12));
                tmp = MCth(dat.M[t], dat.C[t], kMCi, kMSi, kCSi, SM, SC, par.dt);
                dat.M[t + 1] = tmp[0];
                dat.C[t + 1] = tmp[1];
            }
            // The blessC flag alone decides whether both levels are clamped at zero.
            if (!str.blessC) {
                if (dat.M[t + 1] < 0) {
                    dat.M[t + 1] = 0.0;
                }
                if (dat.C[t + 1] < 0) {
                    dat.C[t + 1] = 0.0;
                }
            }
            // Total spring outflow is taken from the mass balance, sources minus storage change.
            // For example, M going 10→9 and C going 5→4.5 with dt=1, SM=2 and SC=1 gives
            // 1+0.5+3=4.5.
            QMSCS = -(dat.M[t + 1] - dat.M[t]) / par.dt - (dat.C[t + 1] - dat.C[t]) / par.dt + SM + SC;
            if (QMSCS != 0 && (kMSi != 0 || kCSi != 0)) {
                // Splits the total in proportion to kMSi·(M[t]+M[t+1]) against kCSi·(C[t]+C[t+1]).
                // With equal coefficients and the numbers above, the weights are 19 and 9.5,
                // giving QMS=3 and QCS=1.5.
                dat.QMS[t] = QMSCS * (kMSi * (dat.M[t] + dat.M[t + 1])) / (kMSi * (dat.M[t] + dat.M[t + 1]) + kCSi * (dat.C[t] + dat.C[t + 1]));
                dat.QCS[t] = QMSCS - dat.QMS[t];
            } else {
                dat.QMS[t] = 0;
                dat.QCS[t] = 0;
            }
            // The exchange flow closes M's own balance: with the numbers above, (10-9)/1+2-3=0.
            dat.QMC[t] = (dat.M[t] - dat.M[t + 1]) / par.dt + SM - dat.QMS[t];
        }
        // SOMME DES APPORTS
        dat.QS[t] = max(dat.QES[t] + dat.QLS[t] + dat.QMS[t] + dat.QCS[t] + (1 - par.xhy) * dat.Qhy[t] - dat.QpumpS[t], 0);
        // Pumping that could really be met. If the inflows sum to 3 and QpumpS is 5, QS clamps to
        // 0 and QpumpSeff is 3.
        dat.QpumpSeff[t] = -dat.QS[t] + dat.QES[t] + dat.QLS[t] + dat.QMS[t] + dat.QCS[t] + (1 - par.xhy) * dat.Qhy[t];
        return !Double.isNaN(dat.QS[t]);
    }
}
