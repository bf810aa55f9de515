/*
 * Solves one time step of the E reservoir analytically, treating its outlets as piecewise linear
 * in level. The constructor builds sorted threshold tables once, and solve picks a table, lets
 * Functions.eiSeuils advance the level, then splits the outflow among the outlets. The down set
 * starts the hy outlet at Ehy; the up set, built only when aQhy and aQhyDhy both hold, starts it
 * at Ehy + Dhy. The ehy flag in RunModelData picks the set and is updated by solve, giving
 * hysteresis on that outlet.
 */
package fr.quanonor.karstmod.run.model;

import java.util.Arrays;

public class ResolAnalytiqueResE implements IResolE {
    private static final int diJR = -1;
    /**
     * Row index of each outlet's threshold in the sorted, merged down or up table; stays -1 when
     * that outlet is absent.
     */
    public int ithhydown;
    public int ithlossdown;
    public int ithzerodown;
    public int ithlossup;
    public int ithzeroup;
    public int ithhyup;
    /**
     * Eth holds thresholds ascending, klist each row's k, kth the running sum of klist and Rtab
     * the running sum of k times threshold.
     */
    public double[] Ethdown = null;
    public double[] klistdown = null;
    public double[] kthdown = null;
    public double[] Rtabdown = null;
    /**
     * Part of its row's combined k owned by each outlet, used to split a merged row's flow; NaN
     * when the outlet is absent.
     */
    public double plossdown;
    public double phydown;
    public double pELdown;
    public double pEMdown;
    public double pECdown;
    public double pESdown;
    /**
     * Same tables for the up set, left null unless aQhy and aQhyDhy both hold.
     */
    public double[] Ethup = null;
    public double[] klistup = null;
    public double[] kthup = null;
    public double[] Rtabup = null;
    public double plossup;
    public double phyup;
    public double pELup;
    public double pEMup;
    public double pECup;
    public double pESup;
    /**
     * Last row index of each table; nthup stays -1 when no up table is built.
     */
    public int nthup;
    public int nthdown;
    private RunModelStructure fStructure;


    public ResolAnalytiqueResE(RunModelStructure pStructure, RunModelParameters pParameters) {
        fStructure = pStructure;

        int nth;
        int iiL;

        nthup = -1;
        nthdown = -1;
        // Each row is {threshold, k, tag}: tag 1 loss, 2 hy in the down set, 20 hy in the up set,
        // 3 the zero-threshold outlets, 0 the Emin floor; four rows cover all kinds.
        double[][] MEdown = new double[4][3];
        double[][] MEup = pStructure.aQhyDhy ? new double[4][3] : null;
        nth = 0;


        //Ei totaux seuils :
        if (pStructure.aQloss) {
            MEdown[nth] = new double[]{pParameters.Eloss, pParameters.kloss, 1d};
            if (pStructure.aQhyDhy)
                MEup[nth] = new double[]{pParameters.Eloss, pParameters.kloss, 1d};
            nth++;
        }
        if (pStructure.aQhy) {
            MEdown[nth] = new double[]{pParameters.Ehy, (pStructure.aQhy ? pParameters.khy : 0d), 2d};
            if (pStructure.aQhyDhy)
                MEup[nth] = new double[]{pParameters.Ehy + pParameters.Dhy, (pStructure.aQhy ? pParameters.khy : 0d), 20d};
            nth++;
        }

        //lignes de zéro :
        if (pStructure.aQEM || pStructure.aQEL || pStructure.aQEC || pStructure.aQES) {
            // All zero-threshold outlets share one row at level 0 with their k summed; their own
            // parts are recovered later from kES, kEL, kEM and kEC.
            MEdown[nth] = new double[]{0d, (pStructure.aQEM ? pParameters.kEM : 0d) + (pStructure.aQEL ? pParameters.kEL : 0d) + (pStructure.aQEC ? pParameters.kEC : 0d) + (pStructure.aQES ? pParameters.kES : 0d), 3d};
            if (pStructure.aQhyDhy)
                MEup[nth] = new double[]{0d, (pStructure.aQEM ? pParameters.kEM : 0d) + (pStructure.aQEL ? pParameters.kEL : 0d) + (pStructure.aQEC ? pParameters.kEC : 0d) + (pStructure.aQES ? pParameters.kES : 0d), 3d};
            nth++;
        }
        // The Emin row adds no k and is written at index nth without incrementing, so copyOf keeps
        // nth + 1 rows.
        MEdown[nth] = new double[]{pParameters.Emin, 0d, 0d};
        if (pStructure.aQhyDhy)
            MEup[nth] = new double[]{pParameters.Emin, 0d, 0d};
        MEdown = Arrays.copyOf(MEdown, nth + 1);
        // Sorting by threshold puts rows in the order outlets become active as the level rises.
        Arrays.sort(MEdown, (oo1, oo2) -> {
            double res = oo1[0] - oo2[0];
            return res < 0 ? -1 : (res > 0 ? 1 : 0);
        });
        if (pStructure.aQhyDhy) {
            MEup = Arrays.copyOf(MEup, nth + 1);
            Arrays.sort(MEup, (oo1, oo2) -> {
                double res = oo1[0] - oo2[0];
                return res < 0 ? -1 : (res > 0 ? 1 : 0);
            });
        }

        iiL = 0;
        int iiLmax = nth + 1 - 1;
        int iiLup = iiLmax;
        ithlossdown = -1;
        ithhydown = -1;
        ithzerodown = -1;
        ithlossup = -1;
        ithhyup = -1;
        ithzeroup = -1;

        // Records each tag's row and folds equal-threshold neighbours into one row. Checking the
        // next row's tag before a merge makes an absorbed tag point at the surviving row. Example:
        // levels {-10, 0, 50, 50} tagged {0, 3, 1, 2}: at row 2, tag 2 ahead sets ithhydown to 2,
        // the k values add, the table shrinks to three rows, and loss and hy both resolve to row
        // 2.
        while (iiL <= iiLmax) {
            if (MEdown[iiL][2] == 1d)
                ithlossdown = iiL;
            if (MEdown[iiL][2] == 2d)
                ithhydown = iiL;
            if (MEdown[iiL][2] == 3d)
                ithzerodown = iiL;

            if (iiL != iiLmax) {
                if (MEdown[iiL + 1][2] == 1d)
                    ithlossdown = iiL;
                if (MEdown[iiL + 1][2] == 2d)
                    ithhydown = iiL;
                if (MEdown[iiL + 1][2] == 3d)
                    ithzerodown = iiL;

                if (MEdown[iiL + 1][0] == MEdown[iiL][0]) {
                    MEdown[iiL][1] = MEdown[iiL][1] + MEdown[iiL + 1][1];
                    for (int i = iiL + 1; i < MEdown.length - 1; i++) {
                        MEdown[i] = MEdown[i + 1];
                    }
                    if (MEdown.length > 0)
                        MEdown = Arrays.copyOf(MEdown, MEdown.length - 1);
                    iiLmax = iiLmax - 1;
                    // Stepping back compares the merged row with its new neighbour, so three equal
                    // thresholds also collapse.
                    iiL = iiL - 1;
                    nth = Math.max(0, nth - 1);
                }
            }
            iiL++;
        }
        nthdown = MEdown.length - 1;

        // Same walk for the up table, where tag 20 marks the raised hy threshold.
        if (pStructure.aQhy && pStructure.aQhyDhy) {
            iiL = 0;
            while (iiL <= iiLup) {
                if (MEup[iiL][2] == 1d)
                    ithlossup = iiL;
                if (MEup[iiL][2] == 20d)
                    ithhyup = iiL;
                if (MEup[iiL][2] == 3d)
                    ithzeroup = iiL;

                if (iiL != iiLup) {
                    if (MEup[iiL + 1][2] == 1d)
                        ithlossup = iiL;
                    if (MEup[iiL + 1][2] == 20d)
                        ithhyup = iiL;
                    if (MEup[iiL + 1][2] == 3d)
                        ithzeroup = iiL;

                    if (MEup[iiL][0] == MEup[iiL + 1][0]) {
                        MEup[iiL][1] = MEup[iiL][1] + MEup[iiL + 1][1];
                        for (int i = iiL + 1; i < MEup.length - 1; i++) {
                            MEup[i] = MEup[i + 1];
                        }
                        if (MEup.length > 0)
                            MEup = Arrays.copyOf(MEup, MEup.length - 1);
                        iiLup = iiLup - 1;
                        iiL = iiL - 1;
                    }
                }
                iiL++;
            }
            nthup = MEup.length - 1;
        }

        Ethdown = new double[MEdown.length];
        klistdown = new double[MEdown.length];
        kthdown = new double[MEdown.length];
        Rtabdown = new double[MEdown.length];
        for (int ith = 0; ith < MEdown.length; ith++) {
            Ethdown[ith] = MEdown[ith][0];
            klistdown[ith] = MEdown[ith][1];
        }
        // Rows 0..r together give kth[r]*E - Rtab[r] as the sum of k times (E minus threshold).
        // Example: rows (level, k) {(0, 0.1), (50, 0.02), (100, 0.05)} give kth {0.1, 0.12, 0.17}
        // and Rtab {0, 1, 6}.
        kthdown[0] = klistdown[0];
        Rtabdown[0] = klistdown[0] * Ethdown[0];
        for (int ith = 1; ith < MEdown.length; ith++) {
            kthdown[ith] = kthdown[ith - 1] + klistdown[ith];
            Rtabdown[ith] = Rtabdown[ith - 1] + klistdown[ith] * Ethdown[ith];
        }

        plossdown = Double.NaN;
        phydown = Double.NaN;
        pESdown = Double.NaN;
        pELdown = Double.NaN;
        pEMdown = Double.NaN;
        pECdown = Double.NaN;
        // Each part is the outlet's own k over its row's k: 1 for an unmerged row; kloss 0.02 and
        // khy 0.05 on one row give 0.02/0.07 and 0.05/0.07.
        if (pStructure.aQloss)
            plossdown = pParameters.kloss / klistdown[ithlossdown];
        if (pStructure.aQhy)
            phydown = pParameters.khy / klistdown[ithhydown];
        if (pStructure.aQES)
            pESdown = pParameters.kES / klistdown[ithzerodown];
        if (pStructure.aQEL)
            pELdown = pParameters.kEL / klistdown[ithzerodown];
        if (pStructure.aQEM)
            pEMdown = pParameters.kEM / klistdown[ithzerodown];
        if (pStructure.aQEC)
            pECdown = pParameters.kEC / klistdown[ithzerodown];

        plossup = Double.NaN;
        phyup = Double.NaN;
        pESup = Double.NaN;
        pELup = Double.NaN;
        pEMup = Double.NaN;
        pECup = Double.NaN;
        Ethup = null;
        klistup = null;
        kthup = null;
        Rtabup = null;
        if (pStructure.aQhy && pStructure.aQhyDhy) {
            Ethup = new double[MEup.length];
            klistup = new double[MEup.length];
            kthup = new double[MEup.length];
            Rtabup = new double[MEup.length];
            for (int ith = 0; ith < MEup.length; ith++) {
                Ethup[ith] = MEup[ith][0];
                klistup[ith] = MEup[ith][1];
            }
            kthup[0] = klistup[0];
            Rtabup[0] = klistup[0] * Ethup[0];
            for (int ith = 1; ith < MEup.length; ith++) {
                kthup[ith] = kthup[ith - 1] + klistup[ith];
                Rtabup[ith] = Rtabup[ith - 1] + klistup[ith] * Ethup[ith];
            }
            if (pStructure.aQloss)
                plossup = pParameters.kloss / klistup[ithlossup];
            if (pStructure.aQhy)
                phyup = pParameters.khy / klistup[ithhyup];
            if (pStructure.aQES)
                pESup = pParameters.kES / klistup[ithzeroup];
            if (pStructure.aQEL)
                pELup = pParameters.kEL / klistup[ithzeroup];
            if (pStructure.aQEM)
                pEMup = pParameters.kEM / klistup[ithzeroup];
            if (pStructure.aQEC)
                pECup = pParameters.kEC / klistup[ithzeroup];
        }

    }


    @Override
    public double solve(RunModelParameters pParams, RunModelData pData, int i) {

        double[] Eth;
        double[] kth;
        double[] Rtab;
        double[] klist;
        double ploss;
        double phy;
        double pES;
        double pEL;
        double pEM;
        double pEC;
        int ithloss;
        int ithhy = -1;
        int ithzero;

        int nth;
        double Qtot;

        // The up table applies while the hy outlet is off; once on, the down table keeps it
        // running until the level falls to Ehy.
        if (fStructure.aQhy && fStructure.aQhyDhy && !pData.ehy) {
            Eth = Ethup;
            kth = kthup;
            Rtab = Rtabup;
            klist = klistup;
            ploss = plossup;
            phy = phyup;
            pES = pESup;
            pEL = pELup;
            pEM = pEMup;
            pEC = pECup;
            ithloss = ithlossup;
            ithhy = ithhyup;
            ithzero = ithzeroup;
            nth = nthup;
        } else {
            Eth = Ethdown;
            kth = kthdown;
            Rtab = Rtabdown;
            klist = klistdown;
            ploss = plossdown;
            phy = phydown;
            pES = pESdown;
            pEL = pELdown;
            pEM = pEMdown;
            pEC = pECdown;
            ithloss = ithlossdown;
            if (fStructure.aQhy)
                ithhy = ithhydown;
            ithzero = ithzerodown;
            nth = nthdown;
        }

        //%résolution de l'équation Et
        Functions.EiSeuilsResults eiRes = Functions.eiSeuils(pData.E[i], pData.P[i] - pData.ET[i], Eth, kth, Rtab, nth, 1d, pData.dtrest);

        pData.E[i + 1] = eiRes.Etmp;
        //%test de Ehyphrea
        if (fStructure.aQhy && fStructure.aQhyDhy) {
            // The hy outlet turns off at or below Ehy and on only above Ehy + Dhy, keeping its
            // state in between; without hysteresis ehy is cleared.
            if (pData.ehy && eiRes.Etmp <= pParams.Ehy) {
                pData.ehy = false;
            } else if (!pData.ehy && eiRes.Etmp > pParams.Ehy + pParams.Dhy) {
                pData.ehy = true;
            }
        } else {
            pData.ehy = false;
        }
        Qtot = Functions.sum(eiRes.Qtotth);
        double[] Q = new double[nth + 1];
        // With one row left after merging, only the zero-threshold outlets take their part of
        // Qtot; QlossE and Qhy are not written.
        if (nth == 0) {
            //{  1) On n'a qu'un exutoire linéaire possible l'un de l'autre }
            if (fStructure.aQES)
                pData.QES[i] = pES * Qtot;
            if (fStructure.aQEL)
                pData.QEL[i] = pEL * Qtot;
            if (fStructure.aQEM)
                pData.QEM[i] = pEM * Qtot;
            if (fStructure.aQEC)
                pData.QEC[i] = pEC * Qtot;

        } else {
            //{  2) On a plusieurs exutoires linéaires possibles }
            if (Qtot != 0) {
                // From the top band down, each band's flow Qtotth[ith] over time dteff[ith] is
                // spread over rows 0..ith by klist[j]/kth[ith], minus each row's threshold term.
                // Since those klist[j] sum to kth[ith] and klist[j]*Eth[j] to Rtab[ith], the parts
                // add back exactly to Qtotth[ith].
                for (int ith = nth + 1 - 1; ith >= 0; ith--) {
                    if (eiRes.Qtotth[ith] != 0d) {

                        for (int j = ith; j >= 0; j--) {
                            Q[j] = Q[j] + klist[j] / kth[ith] * (eiRes.Qtotth[ith] + Rtab[ith] * eiRes.dteff[ith]) - klist[j] * Eth[j] * eiRes.dteff[ith];
                        }
                    }
                }
                double dif;
                // Exact arithmetic makes the two sums equal, so a gap above 1e-5 throws.
                if (Math.abs(dif = Functions.sum(Q) - Functions.sum(eiRes.Qtotth)) > 1e-5) {
                    throw new RuntimeException(String.format("ERROR ! Qtot \u2260 Qtotth (|Qtot - Qtotth| =  %g", dif));
                }
                // Negative row flows are zeroed only after the balance check.
                for (int ith = 0; ith < Q.length; ith++)
                    if (Q[ith] < 0)
                        Q[ith] = 0d;

                // Zero-threshold outlets all read the same row.
                if (fStructure.aQloss)
                    pData.QlossE[i] = ploss * Q[ithloss];
                if (fStructure.aQhy)
                    pData.Qhy[i] = phy * Q[ithhy];
                if (fStructure.aQES)
                    pData.QES[i] = pES * Q[ithzero];
                if (fStructure.aQEL)
                    pData.QEL[i] = pEL * Q[ithzero];
                if (fStructure.aQEM)
                    pData.QEM[i] = pEM * Q[ithzero];
                if (fStructure.aQEC)
                    pData.QEC[i] = pEC * Q[ithzero];

            } else {
                if (fStructure.aQloss)
                    pData.QlossE[i] = 0d;
                if (fStructure.aQhy)
                    pData.Qhy[i] = 0d;
                if (fStructure.aQES)
                    pData.QES[i] = 0d;
                if (fStructure.aQEL)
                    pData.QEL[i] = 0d;
                if (fStructure.aQEM)
                    pData.QEM[i] = 0d;
                if (fStructure.aQEC)
                    pData.QEC[i] = 0d;
            }
        }
        return Qtot;
    }
}
