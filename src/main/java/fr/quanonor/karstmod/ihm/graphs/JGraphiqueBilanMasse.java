/*
 * Plots a per-step balance as a histogram over the calibration and validation ranges: P minus
 * ETEff minus a scaled sum of the Qloss, QS and Qpump series handed to the constructor. maj
 * receives the two scalars it needs, reads every input series, and writes one bar per index whose
 * shifted QS value is known, red when negative and green otherwise. A second series adds the
 * step-to-step changes of the height series E, L, M and C to each bar; it is filled but kept
 * hidden. Both scalars are stored so that a change of base unit can relabel the axis and rerun maj
 * with them.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.Histogramme;
import fr.velvatec.graphique.PositionAxeH;
import fr.velvatec.graphique.PositionBarreHistogramme;
import fr.velvatec.graphique.Serie;
import fr.velvatec.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;

public class JGraphiqueBilanMasse extends JGraphPeriod {
    private final Courbe fCourbeBilanMasse;
    private final Courbe fCourbeBilanMasseErreur;
    private final Courbe fCourbeP;
    private final Courbe fCourbeETEff;
    private final Courbe fCourbeQlossE;
    private final Courbe fCourbeQlossL;
    private final Courbe fCourbeQlossM;
    private final Courbe fCourbeQlossC;
    private final Courbe fCourbeQS;
    private final Courbe fCourbeQpumpL;
    private final Courbe fCourbeQpumpM;
    private final Courbe fCourbeQpumpC;
    private final Courbe fCourbeQpumpS;
    private final Courbe fCourbeHauteurE;
    private final Courbe fCourbeHauteurL;
    private final Courbe fCourbeHauteurM;
    private final Courbe fCourbeHauteurC;

    /**
     * Last values passed to maj, kept for the unit listener; until maj has run they hold their
     * default 0.
     */
    private double fRa;
    private int fIOShift;

    public JGraphiqueBilanMasse(Courbe pCourbeP,
                                Courbe pCourbeETEff,
                                Courbe pCourbeQlossE,
                                Courbe pCourbeQlossL,
                                Courbe pCourbeQlossM,
                                Courbe pCourbeQlossC,
                                Courbe pCourbeQS,
                                Courbe pCourbeQpumpL,
                                Courbe pCourbeQpumpM,
                                Courbe pCourbeQpumpC,
                                Courbe pCourbeQpumpS,
                                FondPlage pCalibration,
                                FondPlage pValidation,
                                Courbe pCourbeHauteurE,
                                Courbe pCourbeHauteurL,
                                Courbe pCourbeHauteurM,
                                Courbe pCourbeHauteurC) {

        // The calibration and validation ranges go to the parent, and maj reads them back through
        // getFondPlageCalibration and getFondPlageValidation.
        super(Messages.getString("JGraphiqueBilanMasse.0"), Messages.getString("JResults.34"), null, pCalibration, pValidation); //$NON-NLS-2$ //$NON-NLS-1$

        // Places the horizontal axis at the origin, so bars of either sign extend from the zero
        // line.
        getDessin().getRepere(0).setPosAxeH(PositionAxeH.ORIGINE);

        fCourbeP = pCourbeP;
        fCourbeETEff = pCourbeETEff;
        fCourbeQlossE = pCourbeQlossE;
        fCourbeQlossL = pCourbeQlossL;
        fCourbeQlossM = pCourbeQlossM;
        fCourbeQlossC = pCourbeQlossC;
        fCourbeQS = pCourbeQS;
        fCourbeQpumpL = pCourbeQpumpL;
        fCourbeQpumpM = pCourbeQpumpM;
        fCourbeQpumpC = pCourbeQpumpC;
        fCourbeQpumpS = pCourbeQpumpS;
        fCourbeHauteurE = pCourbeHauteurE;
        fCourbeHauteurL = pCourbeHauteurL;
        fCourbeHauteurM = pCourbeHauteurM;
        fCourbeHauteurC = pCourbeHauteurC;

        fCourbeBilanMasse = new Courbe(Messages.getString("JGraphiqueBilanMasse.0"), 0, 1.); //$NON-NLS-2$ //$NON-NLS-1$
        fCourbeBilanMasseErreur = new Courbe(Messages.getString("JGraphiqueBilanMasse.3"), 0, 1.);

        // Outline colours are red for negative balances and green otherwise; the fill colours
        // reuse the same RGB with alpha 50 out of 255, so the bar bodies are mostly transparent.
        final Color minusColor = new Color(255,0,0);
        final Color plusColor = new Color(50, 200, 100);
        final Color minusFillColor = new Color(minusColor.getRed(), minusColor.getGreen(), minusColor.getBlue(), 50);
        final Color plusFillColor = new Color(plusColor.getRed(), plusColor.getGreen(), plusColor.getBlue(), 50);

        // The histogram picks colours per bar value: pY < 0 gets the minus colours, while zero and
        // positive values get the plus colours.
        fCourbeBilanMasse.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE) {
            protected Color getColor(Serie pCourbe, double pY) {
                return pY<0 ? minusColor : plusColor;
            }

            protected Color getFillColor(double pY) {
                return pY<0 ? minusFillColor : plusFillColor;
            }
        });
        ajouterSerie(0, fCourbeBilanMasse);
        ajouterSerie(0, fCourbeBilanMasseErreur);
        // The error series is registered but hidden, and maj still fills it.
        fCourbeBilanMasseErreur.setVisible(false);

        getDessin().setTitle(fCourbeBilanMasse.getNom());

        setEtiquette(0, Messages.getString("JGraphiqueBilanMasse.2"), getEtiquetteVGauche());

        // A base-unit change alters both the label and coef, so the listener relabels, recomputes
        // with the stored fRa and fIOShift, then repaints.
        Unit.getInstance().baseProperty().addListener(( observable, oldValue, newValue) -> {
            setEtiquette(0, Messages.getString("JGraphiqueBilanMasse.2"), getEtiquetteVGauche());
            maj(fRa, fIOShift);
            repaint();
        });
    }

    protected String getEtiquetteVGauche() {
        return Messages.getString("JGraphiqueBilanMasse.1").replaceAll("@@unit", Unit.getInstance().getBase().get(Dimension.TIME));  // $NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns null because the unit is already part of the label text from getEtiquetteVGauche.
     */
    protected String getUnitVGauche() {
        return null;
    }

    public void maj(double pRa, int pIOShift) {
        fCourbeBilanMasse.clear();
        fCourbeBilanMasseErreur.clear();
        fRa = pRa; fIOShift = pIOShift;
        // coef is the base unit's seconds divided by fRa * 1000; for example, 3600 seconds and fRa
        // 2 give 3600 / 2000 = 1.8.
        double coef = Unit.getInstance().getBase().getSecondes() / (fRa * 1000d);
        double[] p = fCourbeP.getValues().toArray();
        double[] etEff = fCourbeETEff.getValues().toArray();
        double[] qLossE = fCourbeQlossE.getValues().toArray();
        double[] qLossL = fCourbeQlossL.getValues().toArray();
        double[] qLossM = fCourbeQlossM.getValues().toArray();
        double[] qLossC = fCourbeQlossC.getValues().toArray();
        double[] qS = fCourbeQS.getValues().toArray();
        double[] qPumpL = fCourbeQpumpL.getValues().toArray();
        double[] qPumpM = fCourbeQpumpM.getValues().toArray();
        double[] qPumpC = fCourbeQpumpC.getValues().toArray();
        double[] qPumpS = fCourbeQpumpS.getValues().toArray();
        double[] E = fCourbeHauteurE.getValues().toArray();
        double[] L = fCourbeHauteurL.getValues().toArray();
        double[] M = fCourbeHauteurM.getValues().toArray();
        double[] C = fCourbeHauteurC.getValues().toArray();

        // An empty QlossE series is replaced by zeros sized like qS, so that loss counts as 0 in
        // the sum and the length check below passes whenever qS is long enough.
        if (qLossE.length==0) { // mode non epikarst
            qLossE = new double[qS.length];  // qloss E (estimated at zero)
        }

        // X positions are offsets from the earlier of the two range starts; calibration starting
        // at 10 and validation at 40 give debut 10, so index 12 is plotted at 2.
        int debut = Math.min(getFondPlageCalibration().getMin(), getFondPlageValidation().getMin());

        fCourbeBilanMasse.setXMin(debut);
        fCourbeBilanMasseErreur.setXMin(debut);

        for (FondPlage fondPlage : new FondPlage[] { getFondPlageCalibration(), getFondPlageValidation() }) {
            // A whole range is skipped when qS, read fIOShift steps ahead, cannot reach its last
            // index; for example, max 99 with shift 2 needs at least 102 qS values.
            if (qS.length < fondPlage.getMax() + fIOShift + 1) {
                continue;
            }
            if (qLossE.length < fondPlage.getMax() + 1) {
                continue;
            }

            for (Plage pl : fondPlage.getPlages()) {
                for (int i = pl.getIndiceMin(); i <= pl.getIndiceMax(); i++) {
                    // Indices whose shifted QS value is NaN get no bar at all, which leaves a gap
                    // in the histogram.
                    if (!Double.isNaN(qS[i + fIOShift])) {
                        double d;
                        // Worked example: p 5, etEff 1, coef 1.8 and a flow sum of 1 give d = 5 -
                        // 1 - 1.8 = 2.2, which is drawn as a green bar.
                        fCourbeBilanMasse.setValue(i - debut, d = p[i] - etEff[i] - coef * (qLossE[i] + qLossL[i] + qLossM[i] + qLossC[i] + qS[i + fIOShift] + qPumpL[i] + qPumpM[i] + qPumpC[i] + qPumpS[i] ));
                        // The hidden series adds each height's drop from step i to step i+1 to d,
                        // so it reads index i+1 of E, L, M and C; for example, E going from 3 to
                        // 2.5 adds 0.5.
                        fCourbeBilanMasseErreur.setValue(i - debut, d + E[i] - E[i+1] + L[i] - L[i+1] + M[i] - M[i+1] + C[i] - C[i+1]);
                    }
                }
            }
        }

        ajuster();
    }

    /**
     * Empties only the balance series; the hidden error series keeps its values until the next
     * maj.
     */
    public void clear(){
        fCourbeBilanMasse.clear();
    }
}
