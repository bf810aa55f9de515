/*
 * Plots the cross-correlation between a cause series and an observed and/or a simulated
 * consequence series, as a function of lag. Only samples whose indices fall inside the ranges of
 * the shared FondPlage are used. maj collects those samples from the cause series, then majCourbe
 * collects the matching consequence samples. majCourbe computes the correlation in both directions
 * and lays the results out from negative to positive lags. A gray label is shown whenever a
 * correlation reports missing values. The horizontal axis label follows the current time unit.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.LabelWidget;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.PositionAxeH;
import fr.velvatec.graphique.PositionAxeV;
import fr.velvatec.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.XCorr;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;
import java.util.Arrays;

import javafx.beans.value.ChangeListener;

import javax.swing.BorderFactory;

public class JGraphiqueXCorr extends JPanneauGraphique {
    private final Courbe fCourbeObs;
    private final Courbe fCourbeSim;
    private final FondPlage fFondPlage;
    private final Courbe fCourbeX;
    private final Courbe fCourbeYObs;
    private final Courbe fCourbeYSim;
    private LabelWidget fLabelWidget;

    /**
     * Either consequence curve may be null: the matching correlation curve is then never created,
     * and maj and clear skip it. The cause curve is read without a null check.
     */
    public JGraphiqueXCorr(Courbe pCourbeCause, Courbe pCourbeConsequenceObs,
                           Courbe pCourbeConsequenceSim, FondPlage pFondPlage,
                           String pControlLabel) {
        super("", pControlLabel, false);
        fFondPlage = pFondPlage;
        fCourbeX = pCourbeCause;
        fCourbeYObs = pCourbeConsequenceObs;
        fCourbeYSim = pCourbeConsequenceSim;
        if (fCourbeYObs != null) {
            fCourbeObs = new Courbe(Messages.getString("observe.firstUpper"), 0, 1);
            fCourbeObs.setCouleur(Styles.COULEURS_COURBE_QOBS);
            fCourbeObs.setCursorable(false);
            ajouterSerie(0, fCourbeObs);
        } else {
            fCourbeObs = null;
        }
        if (fCourbeYSim != null) {
            fCourbeSim = new Courbe(Messages.getString("simule.firstUpper"), 0, 1);
            fCourbeSim.setCouleur(Styles.COULEURS_COURBE_QSIM);
            fCourbeSim.setCursorable(false);
            ajouterSerie(0, fCourbeSim);
        } else {
            fCourbeSim = null;
        }
        setBorder(BorderFactory.createEtchedBorder());
        setControleEnabled(true);
        getDessin()
                .setAfficheNomCourbe(true);
        getDessin()
                .setMarges(new Marges(10, 15, 3, 3));
        getDessin()
                .setTitle("<html>r<sub>xy</sub></html>");
        getDessin()
                .getTitre()
                .setVisible(true);
        getDessin()
                .getTitre()
                .setTransparence(0.0f);
        getRepere(0)
                .getAxeV()
                .setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0)
                .getAxeH()
                .setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0)
                .getAxeV()
                .getGraduation()
                .setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(0)
                .getAxeH()
                .getGraduation()
                .setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(0)
                .setPositionAxes(PositionAxeH.ORIGINE, PositionAxeV.ORIGINE);
        // Axes at the origin need a non-empty range before any data, or their pixel position is
        // infinite.
        getRepere(0)
                .setBornes(-1, 1, -1, 1);
        // The vertical graduations are fixed at every 0.1 from -1 to 1, the range of a correlation
        // coefficient.
        double[] positions = {-1, -0.9, -0.8, -0.7, -0.6, -0.5, -0.4, -0.3, -0.2, -0.1, 0, 0.1, 0.2, 0.3, 0.4,
                0.5, 0.6, 0.7, 0.8, 0.9, 1.0};
        getRepere(0)
                .getAxeV()
                .getGraduation()
                .setPositions(positions);
        getRepere(0)
                .getQuadrillageV()
                .linkToGraduation();
        getRepere(0)
                .getAxeH()
                .getGraduation()
                .setIntervalle(1);
        getRepere(0)
                .getQuadrillageH()
                .linkToGraduation();
        setEtiquette(0, Unit.getInstance()
                            .getBase()
                            .get(Dimension.TIME), "<html>r<sub>xy</sub></html>");
        // The label is set once from the current time unit, then updated by a listener whenever
        // the unit base changes.
        Unit.getInstance()
            .baseProperty()
            .addListener((ChangeListener<BaseUnit>) (pObservable, pOldValue, pNewValue) -> setEtiquette(0,
                    pNewValue.get(Dimension.TIME), "<html>r<sub>xy</sub></html>"));
    }

    /**
     * Rebuilds both correlation curves from the current data. It returns with the curves left
     * empty when the cause series has 3 values or fewer, or when the ranges select fewer than 3
     * samples. Every range index must be within the cause series, and within each consequence
     * series passed to majCourbe.
     */
    public void maj() {
        if (fCourbeObs != null) {
            fCourbeObs.clear();
        }
        if (fCourbeSim != null) {
            fCourbeSim.clear();
        }
        if (fCourbeX.getValues()
                    .size() <= 3) {
            return;
        }
        double[] x = fCourbeX.getValues()
                             .toArray();
        // The ranges are concatenated in the order getPlages returns them. For example, ranges
        // [2,4] and [10,11] give nb = 5 samples taken from indices 2, 3, 4, 10 and 11.
        int nb = 0;
        double[] tmpX = new double[x.length];
        for (Plage p : fFondPlage.getPlages()) {
            for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
                tmpX[nb] = x[i];
                nb++;
            }
        }
        if (nb < 3) {
            return;
        }
        x = Arrays.copyOf(tmpX, nb);
        boolean missingValues = false;
        // An empty consequence series is skipped, and its correlation curve stays cleared.
        if (fCourbeYObs != null && fCourbeYObs.size() > 0) {
            missingValues |= majCourbe(x, fCourbeYObs, fCourbeObs);
        }
        if (fCourbeYSim != null && fCourbeYSim.size() > 0) {
            missingValues |= majCourbe(x, fCourbeYSim, fCourbeSim);
        }
        // The label is created once and then reused while values stay missing. Otherwise it is
        // detached and dropped.
        if (missingValues) {
            if (fLabelWidget == null) {
                fLabelWidget = new LabelWidget(getDessin(), Messages.getString("missingQobsValues"), 0, 0);
                fLabelWidget.setFont(Styles.FONT_GRAPH_LABEL);
                fLabelWidget.setCouleurTexte(Color.GRAY);
                fLabelWidget.setVisible(true);
                fLabelWidget.setVerticalAnchor(LabelWidget.BOTTOM);
                fLabelWidget.setHorizontalAnchor(LabelWidget.LEFT);
                getDessin().addWidget(fLabelWidget);
            }
        }
        else {
            if (fLabelWidget != null) {
                getDessin().removeWidget(fLabelWidget);
            }
            fLabelWidget = null;
        }
        ajuster();
        // The lag range shown is ±10·log10(nb/2), with integer division. For example, nb = 200
        // gives ±20, and nb = 3 gives nb/2 = 1, so d = 0.
        double d = 10 * Math.log10(nb / 2);
        getRepere(0)
                .setBornesX(-d, d);
    }

    /**
     * Fills pCourbe with the correlation of pX against the samples of pCourbeY at the same range
     * indices. It returns true if either direction reports missing values, and false without
     * plotting if fewer than 3 samples are selected.
     */
    private boolean majCourbe(double[] pX, Courbe pCourbeY, Courbe pCourbe) {
        double[] y = pCourbeY.getValues()
                             .toArray();
        int nb = 0;
        double[] tmpY = new double[y.length];
        for (Plage p : fFondPlage.getPlages()) {
            for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
                tmpY[nb] = y[i];
                nb++;
            }
        }
        if (nb < 3) {
            return false;
        }
        y = Arrays.copyOf(tmpY, nb);
        XCorr XCorrXY = new XCorr(pX, y);
        XCorr XCorrYX = new XCorr(y, pX);
        double[] xCorrPlus = XCorrXY.getValues();
        double[] xCorrMoins = XCorrYX.getValues();
        // Negative lags come from the y/x correlation (reversed), positive lags from the x/y correlation
        pCourbe.setXMin(-(xCorrMoins.length - 1));
        // The xCorrPlus length bounds both loops, so the two result arrays are read as having the
        // same length. With length 4, the curve gets moins[3], moins[2], moins[1], moins[0] at
        // lags -3 to 0, then plus[1] to plus[3] at lags 1 to 3. Lag 0 comes only from the y/x
        // result.
        for (int i = xCorrPlus.length - 1; i >= 0; i--) {
            pCourbe.ajoute(xCorrMoins[i]);
        }
        for (int i = 1; i < xCorrPlus.length; i++) {
            pCourbe.ajoute(xCorrPlus[i]);
        }
        return XCorrXY.isValuesMissing() || XCorrYX.isValuesMissing();
    }

    /**
     * Empties the correlation curves but leaves the missing-values label and the axis bounds as
     * they are.
     */
    public void clear() {
        if (fCourbeObs != null)
            fCourbeObs.clear();
        if (fCourbeSim != null)
            fCourbeSim.clear();
    }
}
