/*
 * Plots Sobol sensitivity indexes for a set of parameters as two overlaid series per parameter:
 * first-order values in coordinate system 1 and total-effect values in coordinate system 0. The
 * constructor configures both systems. Each maj call either rebuilds every series from scratch or
 * appends to the series stored in the per-parameter maps from the previous call. It then adds
 * confidence-interval markers at the last x and a transparent padding series. Finally it gives
 * both systems the same Y bounds and links them, so the two families of curves share one vertical
 * scale.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.CourbeLibre;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.NuageDePoint;
import fr.velvatec.graphique.PositionAxeH;
import fr.velvatec.graphique.PositionAxeV;
import fr.velvatec.graphique.Repere;
import fr.velvatec.graphique.Sens;
import fr.velvatec.graphique.Serie;
import fr.velvatec.graphique.SerieAdapter;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.SensitivityIndexes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

/**
 * Both coordinate systems live on this panel: 0 uses the bottom/left axes and 1 uses the top/right
 * axes.
 */
public class JGraphiqueSSI extends JPanneauGraphique {
    /**
     * Each map is keyed by parameter and holds that parameter's series between maj calls, so that
     * a call with pAddValues true can find and extend them. Only a rebuilding call fills or
     * replaces the entries.
     */
    private final Map<Parameter, Courbe> fCourbesS;
    private final Map<Parameter, Courbe> fCourbesSt;
    private final Map<Parameter, NuageDePoint> fErrorsS;
    private final Map<Parameter, NuageDePoint> fErrorsSt;
    /**
     * The CI min/max curves each receive one point per maj call, at the x of the last plotted
     * index, for the 5 and 95 bounds of the confidence interval.
     */
    private final Map<Parameter, CourbeLibre> fCourbesCIsSMin;
    private final Map<Parameter, CourbeLibre> fCourbesCIsStMin;
    private final Map<Parameter, CourbeLibre> fCourbesCIsSMax;
    private final Map<Parameter, CourbeLibre> fCourbesCIsStMax;
    /**
     * These two series are created once, emptied at the start of every maj and re-added only when
     * their coordinate system has data.
     */
    private final CourbeLibre fCourbesSRightMargin;
    private final CourbeLibre fCourbesStRightMargin;

    /**
     * Configures coordinate system 0 first, then creates system 1 with ajouteRepere, because every
     * getRepere(1) call needs system 1 to exist.
     */
    public JGraphiqueSSI() {
        super("", "", false);
        setBorder(BorderFactory.createEtchedBorder());
        setControleEnabled(true);
        getDessin()
                .setAfficheNomCourbe(true);
        getDessin()
                .setMarges(new Marges(10, 3, 3, 3));
        getDessin()
                .setTitle("Sobol sensitivity indexes");
        getDessin()
                .getTitre()
                .setVisible(false);
        getDessin()
                .getTitre()
                .setTransparence(0.0f);
        // System 0 holds the total-effect curves: its horizontal axis uses a graduation interval
        // of 500 and its vertical axis five rounded, non-integer graduations.
        getRepere(0)
                .setPositionAxes(PositionAxeH.BAS, PositionAxeV.GAUCHE);
        getRepere(0)
                .getAxeH()
                .setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0)
                .getAxeH()
                .getGraduation()
                .setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(0)
                .getAxeH()
                .getGraduation()
                .setIntervalle(500);
        getRepere(0)
                .getAxeV()
                .setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0)
                .getAxeV()
                .getGraduation()
                .setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(0)
                .getAxeV()
                .getGraduation()
                .setNombre(5);
        getRepere(0)
                .getAxeV()
                .getGraduation()
                .setValeursRondes(true);
        getRepere(0)
                .getAxeV()
                .getGraduation()
                .setValeursEntieres(false);
        getRepere(0)
                .getQuadrillageH()
                .linkToGraduation();
        getRepere(0)
                .getQuadrillageV()
                .linkToGraduation();
        setEtiquette(0, "n", "Total effect");
        // Adds coordinate system 1, which receives the first-order curves, the first-order error
        // bars and the first-order CI curves.
        ajouteRepere();
        getRepere(1)
                .setPositionAxes(PositionAxeH.HAUT, PositionAxeV.DROITE);
        getRepere(1)
                .getAxeV()
                .setSens(Sens.INDIRECT);
        getRepere(1)
                .getAxeV()
                .setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(1)
                .getAxeV()
                .getGraduation()
                .setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(1)
                .getAxeV()
                .getGraduation()
                .setNombre(5);
        getRepere(1)
                .getAxeV()
                .getGraduation()
                .setValeursRondes(true);
        getRepere(1)
                .getAxeV()
                .getGraduation()
                .setValeursEntieres(false);
        getRepere(1)
                .getAxeV()
                .getGraduation()
                .setVisible(true);
        // System 1 shares the horizontal range of system 0 once maj links them, so only system 0
        // shows horizontal graduations.
        getRepere(1)
                .getAxeH()
                .getGraduation()
                .setVisible(false);
        getRepere(1)
                .getQuadrillageH()
                .setVisible(false);
        getRepere(0)
                .getQuadrillageV()
                .linkToGraduation();
        getRepere(1)
                .getQuadrillageV()
                .linkToGraduation();
        // These initial bounds of system 1 apply only until maj runs, because maj ends by
        // overwriting both Y ranges.
        setBornes(1, 0, 1, 0, 100);
        setEtiquette(1, "", "First order");
        fCourbesS = new HashMap<>();
        fCourbesSt = new HashMap<>();
        fErrorsS = new HashMap<>();
        fErrorsSt = new HashMap<>();
        fCourbesCIsSMin = new HashMap<>();
        fCourbesCIsStMin = new HashMap<>();
        fCourbesCIsSMax = new HashMap<>();
        fCourbesCIsStMax = new HashMap<>();
        // Transparent series used only to extend the plotted area slightly past the last value
        fCourbesSRightMargin = new CourbeLibre("");
        fCourbesSRightMargin.setVisibleInMenu(false);
        fCourbesSRightMargin.setCursorable(false);
        fCourbesSRightMargin.setCouleur(new Color(0, 0, 0, 0));
        fCourbesStRightMargin = new CourbeLibre("");
        fCourbesStRightMargin.setVisibleInMenu(false);
        fCourbesStRightMargin.setCursorable(false);
        fCourbesStRightMargin.setCouleur(new Color(0, 0, 0, 0));
    }

    /**
     * Plots the indexes of every parameter in pMap. With pAddValues false it discards the stored
     * series and builds new ones. With pAddValues true it reuses the series stored for each key,
     * so every key must have been present in the previous rebuilding call, or the lookups return
     * null. Each ParameterSSI must hold at least one index, since the last one is read for the
     * error bars.
     */
    public void maj(Map<Parameter, ParameterSSI> pMap, boolean pAddValues) {
        // The padding series are recomputed from the new axis range on every call, so their old
        // points must go first.
        fCourbesSRightMargin.clear();
        fCourbesStRightMargin.clear();
        if (!pAddValues) {
            fCourbesS.clear();
            fCourbesSt.clear();
            fErrorsS.clear();
            fErrorsSt.clear();
            fCourbesCIsSMin.clear();
            fCourbesCIsStMin.clear();
            fCourbesCIsSMax.clear();
            fCourbesCIsStMax.clear();
        }
        // All series are detached from both systems here and re-attached in the loop below, which
        // keeps the attachment order the same on every call.
        getRepere(0)
                .supprimerSeries();
        getRepere(1)
                .supprimerSeries();
        for (Map.Entry<Parameter, ParameterSSI> entry : pMap.entrySet()) {
            int nMin;
            Courbe courbeS;
            Courbe courbeSt;
            NuageDePoint errorsS;
            NuageDePoint errorsSt;
            CourbeLibre courbeCISMin;
            CourbeLibre courbeCIStMin;
            CourbeLibre courbeCISMax;
            CourbeLibre courbeCIStMax;
            // In append mode the loop starts at the first stored index, and the series come from
            // the maps.
            if (pAddValues) {
                nMin = 1;
                courbeS = fCourbesS.get(entry.getKey());
                courbeSt = fCourbesSt.get(entry.getKey());
                errorsS = fErrorsS.get(entry.getKey());
                errorsSt = fErrorsSt.get(entry.getKey());
                courbeCISMin = fCourbesCIsSMin.get(entry.getKey());
                courbeCIStMin = fCourbesCIsStMin.get(entry.getKey());
                courbeCISMax = fCourbesCIsSMax.get(entry.getKey());
                courbeCIStMax = fCourbesCIsStMax.get(entry.getKey());
            } else {
                // Long runs skip their first 499 values. For example, 1200 indexes give nMin =
                // 500, the loop reads indexes 499 to 1199 (701 values), and the same nMin goes to
                // each curve's constructor. At 1000 indexes or fewer, nMin is 1 and every value is
                // read.
                nMin = entry.getValue()
                            .getIndexes()
                            .size() > 1000 ? 500 : 1;
                // The first-order curve is dashed (3 on, 3 off) in the parameter's color, while
                // the total-effect curve keeps the default stroke in the same color.
                courbeS = new Courbe(Utils.addHtmlTag(entry.getKey()
                                                           .getHtmlLabel() + " (1st order)"), nMin, 1);
                courbeS.setCouleur(entry.getKey()
                                        .getColor());
                courbeS.getTypeDessin()
                       .setStroke(new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] {3,
                               3}, 0));
                fCourbesS.put(entry.getKey(), courbeS);
                courbeSt = new Courbe(Utils.addHtmlTag(entry.getKey()
                                                            .getHtmlLabel() + " (total effect)"), nMin, 1);
                courbeSt.setCouleur(courbeS.getCouleur());
                fCourbesSt.put(entry.getKey(), courbeSt);
                // The error-bar point sets are cursorable but hidden from the series menu. Their
                // visibility follows the matching curve through the listeners below.
                errorsS = new NuageDePoint(Utils.addHtmlTag(entry.getKey()
                                                                 .getHtmlLabel() + " (1st order)"));
                errorsS.setCouleur(entry.getKey()
                                        .getColor());
                errorsS.setVisibleInMenu(false);
                errorsS.setCursorable(true);
                fErrorsS.put(entry.getKey(), errorsS);
                errorsSt = new NuageDePoint(Utils.addHtmlTag(entry.getKey()
                                                                  .getHtmlLabel() + " (total effect)"));
                errorsSt.setCouleur(courbeSt.getCouleur());
                errorsSt.setVisibleInMenu(false);
                errorsSt.setCursorable(true);
                fErrorsSt.put(entry.getKey(), errorsSt);
                // The four CI curves use a dotted stroke (1 on, 2 off) and are hidden from the
                // menu. Like the error bars, they are shown or hidden together with their curve.
                courbeCISMin = new CourbeLibre("CI min " + Utils.addHtmlTag(entry.getKey()
                                                                                 .getHtmlLabel() + " (1st order)"));
                courbeCISMin.setCouleur(courbeS.getCouleur());
                courbeCISMin.getTypeDessin()
                            .setStroke(new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                                    new float[] {1, 2}, 0));
                courbeCISMin.setVisibleInMenu(false);
                fCourbesCIsSMin.put(entry.getKey(), courbeCISMin);
                courbeCIStMin = new CourbeLibre("CI min " + Utils.addHtmlTag(entry.getKey()
                                                                                   .getHtmlLabel() + " " +
                                                                                     "(total effect)"));
                courbeCIStMin.setCouleur(courbeSt.getCouleur());
                courbeCIStMin.getTypeDessin()
                             .setStroke(new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                                     new float[] {1, 2}, 0));
                courbeCIStMin.setVisibleInMenu(false);
                fCourbesCIsStMin.put(entry.getKey(), courbeCIStMin);
                courbeCISMax = new CourbeLibre("CI max " + Utils.addHtmlTag(entry.getKey()
                                                                                 .getHtmlLabel() + " (1st order)"));
                courbeCISMax.setCouleur(courbeS.getCouleur());
                courbeCISMax.getTypeDessin()
                            .setStroke(new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                                    new float[] {1, 2}, 0));
                courbeCISMax.setVisibleInMenu(false);
                fCourbesCIsSMax.put(entry.getKey(), courbeCISMax);
                courbeCIStMax = new CourbeLibre("CI max " + Utils.addHtmlTag(entry.getKey()
                                                                                   .getHtmlLabel() + " " +
                                                                                     "(total effect)"));
                courbeCIStMax.setCouleur(courbeSt.getCouleur());
                courbeCIStMax.getTypeDessin()
                             .setStroke(new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                                     new float[] {1, 2}, 0));
                courbeCIStMax.setVisibleInMenu(false);
                fCourbesCIsStMax.put(entry.getKey(), courbeCIStMax);
                // Hiding a first-order curve from the menu also hides its error bars and CI
                // bounds. The total-effect listener below does the same for its own group. The
                // listeners are attached only when the curves are created, so append calls keep
                // them.
                courbeS.addSerieListener(new SerieAdapter() {
                    @Override
                    public void serieVisibilityChanged(Serie pSerie) {
                        errorsS.setVisible(pSerie.isVisible());
                        courbeCISMin.setVisible(pSerie.isVisible());
                        courbeCISMax.setVisible(pSerie.isVisible());
                    }
                });
                courbeSt.addSerieListener(new SerieAdapter() {
                    @Override
                    public void serieVisibilityChanged(Serie pSerie) {
                        errorsSt.setVisible(pSerie.isVisible());
                        courbeCIStMin.setVisible(pSerie.isVisible());
                        courbeCIStMax.setVisible(pSerie.isVisible());
                    }
                });
            }
            List<SensitivityIndexes> values = entry.getValue()
                                                   .getIndexes();
            int nb = values.size();
            // Starting at nMin - 1 turns the 1-based nMin into a list index, so nMin = 1 reads
            // from index 0.
            for (int i = nMin - 1; i < nb; i++) {
                SensitivityIndexes index = values.get(i);
                courbeS.ajoute(index.getS());
                courbeSt.ajoute(index.getSt());
            }
            // The error bars and CI points sit at the x of the last value appended to the
            // first-order curve. The total-effect curve uses the same x, since both curves receive
            // the same number of values.
            double x = courbeS.getXMax();
            // Each error bar runs from the 5 bound to the 95 bound of the interval, centered on
            // the last computed index value. Every call adds one more bar to the point set.
            ErrorBar errorBar = new ErrorBar(entry.getValue()
                                                  .getConfidenceInterval()
                                                  .getS5(), values.get(nb - 1)
                                                                  .getS(), entry.getValue()
                                                                                .getConfidenceInterval()
                                                                                .getS95(), x, 10, 4);
            errorBar.setCouleur(courbeS.getCouleur());
            errorsS.ajouterPoint(errorBar);
            errorBar = new ErrorBar(entry.getValue()
                                         .getConfidenceInterval()
                                         .getSt5(), values.get(nb - 1)
                                                          .getSt(), entry.getValue()
                                                                         .getConfidenceInterval()
                                                                         .getSt95(), x, 10, 4);
            errorBar.setCouleur(courbeSt.getCouleur());
            errorsSt.ajouterPoint(errorBar);
            // The CI curves gain one point per call at the current last x, so repeated append
            // calls trace how the interval bounds move.
            courbeCISMin.add(new Point2D.Double(x, entry.getValue()
                                                        .getConfidenceInterval()
                                                        .getS5()));
            courbeCISMax.add(new Point2D.Double(x, entry.getValue()
                                                        .getConfidenceInterval()
                                                        .getS95()));
            courbeCIStMin.add(new Point2D.Double(x, entry.getValue()
                                                         .getConfidenceInterval()
                                                         .getSt5()));
            courbeCIStMax.add(new Point2D.Double(x, entry.getValue()
                                                         .getConfidenceInterval()
                                                         .getSt95()));
            // First-order series go to system 1 and total-effect series to system 0. For each
            // system, the curve is added before its error bars and CI curves.
            ajouterSerie(1, courbeS);
            ajouterSerie(1, errorsS);
            ajouterSerie(1, courbeCISMin);
            ajouterSerie(1, courbeCISMax);
            ajouterSerie(0, courbeSt);
            ajouterSerie(0, errorsSt);
            ajouterSerie(0, courbeCIStMin);
            ajouterSerie(0, courbeCIStMax);
        }
        // The first fit sets each horizontal axis maximum, which the padding series below uses as
        // its starting x.
        ajuster();
        // Padding is added only when system 1 received data. With an empty pMap, both systems stay
        // empty and no padding is drawn.
        if (getRepere(1)
                    .getSeries()
                    .size() > 0) {
            ajouterSerie(1, fCourbesSRightMargin);
            // The padding line spans from the fitted axis maximum x1 to a point 5 / dPix further
            // right, which the second ajuster then includes in the range.
            double x1 = getRepere(1)
                    .getAxeH()
                    .getMax();
            double x2 = x1 + 5 / getDessin()
                                    .getRepere(1)
                                    .getAxeH()
                                    .getPixelTransformer()
                                    .getdPix();
            // The padding takes the y of the first series in system 1 at position (int)XMax -
            // (int)XMin. For example, a curve from 500 to 1200 gives getY(700). The padding line
            // is flat, and being transparent it only widens the plotted range.
            double y = getRepere(1)
                    .getSeries()
                    .get(0)
                    .getY((int) getRepere(1)
                                  .getSeries()
                                  .get(0)
                                  .getXMax() - (int) getRepere(1)
                                                     .getSeries()
                                                     .get(0)
                                                     .getXMin());
            fCourbesSRightMargin.add(new Point2D.Double(x1, y));
            fCourbesSRightMargin.add(new Point2D.Double(x2, y));
        }
        if (getRepere(0)
                    .getSeries()
                    .size() > 0) {
            ajouterSerie(0, fCourbesStRightMargin);
            // Unlike system 1, system 0 truncates both padding x values to integers.
            double x1 = (int) getRepere(0)
                    .getAxeH()
                    .getMax();
            double x2 = (int) (x1 + 5 / getDessin()
                                         .getRepere(0)
                                         .getAxeH()
                                         .getPixelTransformer()
                                         .getdPix());
            double y = getRepere(0)
                    .getSeries()
                    .get(0)
                    .getY((int) getRepere(0)
                                  .getSeries()
                                  .get(0)
                                  .getXMax() - (int) getRepere(0)
                                                     .getSeries()
                                                     .get(0)
                                                     .getXMin());
            fCourbesStRightMargin.add(new Point2D.Double(x1, y));
            fCourbesStRightMargin.add(new Point2D.Double(x2, y));
        }
        // A second fit is needed so that the ranges include the padding points added after the
        // first fit.
        ajuster();
        Repere rep0 = getRepere(0);
        Repere rep1 = getRepere(1);
        // Both systems take the union of their Y ranges. For example, [0, 0.4] and [0.1, 0.9] both
        // become [0, 0.9], so first-order and total-effect values can be compared on one scale.
        double yMin = Math.min(rep0.getYMin(), rep1.getYMin());
        double yMax = Math.max(rep0.getYMax(), rep1.getYMax());
        rep0.setBornesY(yMin, yMax);
        rep1.setBornesY(yMin, yMax);
        // The systems are linked both ways, and only after the common Y bounds are set.
        rep0.linkWith(rep1);
        rep1.linkWith(rep0);
    }
}
