/*
 * Advances the E reservoir one step with a linearised midpoint scheme: outlet coefficients taken
 * at E[i] give a half-step level E12, then coefficients re-taken at E12 give E[i+1] over the full
 * step. The implied outflow is split among outlets by their coefficients, and ehy is updated for
 * later steps.
 */
package fr.quanonor.karstmod.run.model;

public class ResolLineariseeResE implements IResolE {

    private final RunModelStructure fStructure;

    public ResolLineariseeResE(RunModelStructure pStructure) {
        fStructure = pStructure;
    }

    @Override
    public double solve(RunModelParameters pParams, RunModelData pData, int i) {
        double Qlossi = 0d;
        double Qhyphi = 0d;
        double SE;
        double kE;
        double klossi = 0d;
        double khyi = 0d;
        double kESi = 0d;
        double kECi = 0d;
        double kELi = 0d;
        double kEMi = 0d;
        double E12;
        double Qtot;


        //%k non lineaires potentielles
        if (fStructure.aQloss) {
            klossi = Functions.kiSeuil(pParams.kloss, pParams.Eloss, pParams.aloss, pData.E[i]);//k_loss actuel en niveau i.S-1
        }
        if (fStructure.aQhy) {
            khyi = pData.ehy ? Functions.kiSeuil(pParams.khy, pParams.Ehy, pParams.ahy, pData.E[i]) : 0d;//k_hyphrea actuel en niveau i.S-1
        }
        //%zéro-exutoires
        if (fStructure.aQES) {
            kESi = Functions.ki(pParams.kES, pParams.aES, pData.E[i]);
        }
        if (fStructure.aQEC) {
            kECi = Functions.ki(pParams.kEC, pParams.aEC, pData.E[i]);
        }
        if (fStructure.aQEL) {
            kELi = Functions.ki(pParams.kEL, pParams.aEL, pData.E[i]);
        }
        if (fStructure.aQEM) {
            kEMi = Functions.ki(pParams.kEM, pParams.aEM, pData.E[i]);
        }

        //%propagation de l'erreur kamont*Eamont puis calcul du Ei+1 rectifié
        //%1-calcul du Ei+1 avec les Ai et Ai+1.S-1
        kE = (fStructure.aQES ? kESi : 0d) + (fStructure.aQloss ? klossi : 0d) + (fStructure.aQhy ? khyi : 0d) +
                (fStructure.aQEL ? kELi : 0d) + (fStructure.aQEM ? kEMi : 0d) + (fStructure.aQEC ? kECi : 0d);

        // Flags a summed coefficient of 1 or more; badsolE ends as 0, 1 or 2 after both
        // evaluations.
        int badsolE1 = (kE >=1) ? 1 : 0;

        // A threshold outlet gives k*(E - threshold), so its k*threshold part moves into the
        // source and kE multiplies E alone. Example: P - ET = 2, klossi 0.02, Eloss 50 give SE =
        // 3.
        SE = pData.P[i] - pData.ET[i] +//sans Ecap
                (fStructure.aQloss ? klossi * pParams.Eloss : 0d) +
                (fStructure.aQhy ? khyi * pParams.Ehy : 0d);

        // The half-step result serves only to re-evaluate the coefficients.
        E12 = Functions.eth(pData.E[i], kE, SE, pParams.dt / 2d, false, pParams.Emin);
        if (pData.E[i + 1] < pParams.Emin)
            pData.E[i + 1] = pParams.Emin;

        //%test de Ehyphrea au niveau it|it+1
        if (fStructure.aQhy && fStructure.aQhyDhy) {
            // At the midpoint the hy outlet can only switch on.
            if (E12 > (pParams.Ehy + pParams.Dhy)) {
                pData.ehy = true;
            }
        }
        //%ki intermediaires
        //%k non lineaires potentielles
        if (fStructure.aQloss) {
            klossi = Functions.kiSeuil(pParams.kloss, pParams.Eloss, pParams.aloss, E12);
        }
        if (fStructure.aQhy) {
            khyi = pData.ehy ? Functions.kiSeuil(pParams.khy, pParams.Ehy, pParams.ahy, E12) : 0d;
        }
        //%zéro-exutoires
        if (fStructure.aQES) {
            kESi = Functions.ki(pParams.kES, pParams.aES, E12);
        }
        if (fStructure.aQEC) {
            kECi = Functions.ki(pParams.kEC, pParams.aEC, E12);
        }
        if (fStructure.aQEL) {
            kELi = Functions.ki(pParams.kEL, pParams.aEL, E12);
        }
        if (fStructure.aQEM) {
            kEMi = Functions.ki(pParams.kEM, pParams.aEM, E12);
        }

        //%2-calcul du Ei+1 avec les Ai+1/2 et Ai+1/2.S-1
        kE = (fStructure.aQES ? kESi : 0d) + (fStructure.aQloss ? klossi : 0d) + (fStructure.aQhy ? khyi : 0d) +
                (fStructure.aQEL ? kELi : 0d) + (fStructure.aQEM ? kEMi : 0d) + (fStructure.aQEC ? kECi : 0d);

        int badsolE2 = (kE >= 1) ? 1 : 0;

        pData.badsolE = badsolE1 + badsolE2;

        SE = pData.P[i] - pData.ET[i] +//sans Ecap
                (fStructure.aQloss ? klossi * pParams.Eloss : 0d) +
                (fStructure.aQhy ? khyi * pParams.Ehy : 0d);

        // Full step from E[i] with midpoint coefficients.
        pData.E[i + 1] = Functions.eth(pData.E[i], kE, SE, pParams.dt, false, pParams.Emin);//calcul de E
        //borne inférieure Emin
        if (pData.E[i + 1] < pParams.Emin)
            pData.E[i + 1] = pParams.Emin;

        //calcul Qtot
        Qtot = SE + ((pData.E[i] - pData.E[i + 1]) / pParams.dt);
        // Qtot above is source plus storage drop per unit time, e.g. SE 3 and E from 10 to 8 over
        // dt 1 give 5. Qtot / kE then acts as an equivalent level, so a zero kE takes the else
        // branch instead of dividing.
        if (kE != 0d) {
            if (Qtot < 0d)
                Qtot = 0d;

            if (fStructure.aQloss) {
                // Loss and hy take k times the equivalent level minus their threshold.
                Qlossi = klossi * (Qtot / kE - pParams.Eloss);// {debitloss(it) }
                pData.QlossE[i] = Qlossi;
            }
            if (fStructure.aQhy) {
                Qhyphi = khyi * (Qtot / kE - pParams.Ehy);// {debithyphr(it) }
                pData.Qhy[i] = Qhyphi;
            }

            if (fStructure.aQES)
                pData.QES[i] = kESi * Qtot / kE;
            if (fStructure.aQEL)
                pData.QEL[i] = kELi * Qtot / kE;
            if (fStructure.aQEM)
                pData.QEM[i] = kEMi * Qtot / kE;
            if (fStructure.aQEC)
                pData.QEC[i] = kECi * Qtot / kE;
        } else {
            // Qtot is forced to 0 even when the balance gave a nonzero value.
            Qtot = 0d;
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

        //sera utilise aux pipas suivants
        if (fStructure.aQhy && fStructure.aQhyDhy) {
            // Same hysteresis as the analytic solver: off at or below Ehy, on above Ehy + Dhy,
            // unchanged between.
            if (pData.ehy && pData.E[i + 1] <= pParams.Ehy) {
                pData.ehy = false;
            } else if (!pData.ehy && pData.E[i + 1] > (pParams.Ehy + pParams.Dhy)) {
                pData.ehy = true;
            }
        }

        return Qtot;
    }

}
