/*
 * Plots sorted observed and simulated discharges against a probability axis, restricted to the
 * indices of one FondPlage. maj gathers each series' values at the range's indices, passes them to
 * SortedDischarge, and adds one point per returned pair, with discharge on a log10 horizontal
 * scale. A grey notice is shown at the bottom left while the observed values report missing
 * entries. Once the points are placed, the vertical range is raised to one of the fixed ticks, and
 * the ticks are labelled by SortedDischargeFormatter.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.LabelWidget;
import fr.velvatec.graphique.Log10Function;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.NuageDePoint;
import fr.velvatec.graphique.PointCourbe;
import fr.velvatec.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.compute.SortedDischarge;
import fr.quanonor.karstmod.compute.SortedDischargeFormatter;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.run.QNorm;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.BorderFactory;

public class JGraphiqueDebitsClasses extends JPanneauGraphique {
    private static final double[] XTICKS;

    // probability ticks placed on a normal-quantile scale
    static {
        // Each p is mapped to (1 + p) / 2 before QNorm.compute; for example, 0.9 becomes 0.95 and
        // 0.5 becomes 0.75.
        double[] xticks = {
                0.1, 0.3, 0.5, 0.7, 0.8, 0.9, 0.95, 0.98, 0.99, 0.995, 0.998, 0.9999};
        for (int i = 0; i < xticks.length; i++) {
            xticks[i] = (1+ xticks[i]) / 2;
        }
        XTICKS = QNorm.compute(xticks);
    }

    private final NuageDePoint fSerieObs;
    private final NuageDePoint fSerieSim;
    private final FondPlage fFondPlage;

    private final Courbe fCourbeQobs;
    private final Courbe fCourbeQsim;
    /**
     * Created on demand while observed values are missing and reset to null once they are not, so
     * the drawing carries at most one notice.
     */
    private LabelWidget fLabelWidget;

    public JGraphiqueDebitsClasses( Courbe pCourbeQobs, Courbe pCourbeQsim, FondPlage pFondPlage, String pControlLabel ) {

        super( "", pControlLabel, false ); //$NON-NLS-1$

        fFondPlage = pFondPlage;

        fCourbeQobs = pCourbeQobs;
        fCourbeQsim = pCourbeQsim;

        fSerieObs = new NuageDePoint( Messages.getString("observe.firstUpper") ); //$NON-NLS-1$
        fSerieObs.setCouleur( Styles.COULEURS_COURBE_QOBS );
        fSerieObs.setCursorable(false);

        fSerieSim = new NuageDePoint( Messages.getString("simule.firstUpper") ); //$NON-NLS-1$
        fSerieSim.setCouleur( Styles.COULEURS_COURBE_QSIM );
        fSerieSim.setCursorable(false);

        setBorder( BorderFactory.createEtchedBorder() );

        setControleEnabled( true );

        getDessin().setAfficheNomCourbe( true );

        getDessin().setMarges( new Marges(10, 15, 3, 3) );
        getDessin().setTitle(""); //$NON-NLS-1$
        getDessin().getTitre().setVisible(true);
        getDessin().getTitre().setTransparence( 0 );
        getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        // The log10 scale applies only to the horizontal axis, which carries discharge per the
        // label set below; the vertical axis carries probability.
        setScaleFunctions(0, new Log10Function(), null);

        ajouterSerie(0, fSerieObs);
        ajouterSerie(0, fSerieSim);

        getRepere(0).getQuadrillageH().linkToGraduation();

        setEtiquette(0, Utils.addHtmlTag( Messages.getString("discharge.varName") ), "probability (%)" ); //$NON-NLS-1$ //$NON-NLS-2$

        setUnits(0, Utils.addHtmlTag( Messages.getString("BaseUnite.9") ), null //$NON-NLS-1$
        );
    }

    public void maj() {
        fSerieObs.clear();
        fSerieSim.clear();
        int diametre = 5;

        double[] qObs = fCourbeQobs.getValues().toArray();

        SortedDischarge sdObs;

        if (qObs.length > 0) {

            // discharges is sized to the whole series, so the range's indices must total no more
            // than qObs.length; nb counts the copied values, and the copy is trimmed to that
            // count.
            int nb = 0;
            double[] discharges = new double[qObs.length];
            for (Plage p : (fFondPlage.getPlages())) {
                for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
                    discharges[nb++] = qObs[i];
                }
            }
            // With no indices in the range, the method returns before ajuster and the axis setup,
            // leaving the series empty under the previous scaling.
            if (nb == 0) {
                return;
            }

            sdObs = new SortedDischarge(Arrays.copyOf(discharges, nb));

            // The notice is added only once while values are missing and is removed from the
            // drawing as soon as a later call finds none missing.
            if (sdObs.isValuesMissing()) {
                if (fLabelWidget == null) {
                    fLabelWidget = new LabelWidget(getDessin(), Messages.getString("missingQobsValues"), 0, 0);
                    fLabelWidget.setFont(Styles.FONT_GRAPH_LABEL);
                    fLabelWidget.setCouleurTexte(Color.GRAY);
                    fLabelWidget.setVisible(true);
                    fLabelWidget.setVerticalAnchor(LabelWidget.BOTTOM);
                    fLabelWidget.setHorizontalAnchor(LabelWidget.LEFT);
                    getDessin().addWidget(fLabelWidget);
                }
            } else {
                if (fLabelWidget != null) {
                    getDessin().removeWidget(fLabelWidget);
                }
                fLabelWidget = null;
            }

            nb = 0;
            // Each SortedDischarge entry becomes one point, with discharge(i) on the horizontal
            // axis, value(i) on the vertical axis, and diameter 5.
            for (int i = 0; i < sdObs.size(); i++) {
                fSerieObs.ajouterPoint(new PointCourbe(sdObs.discharge(i), sdObs.value(i), diametre, fSerieObs.getCouleur()));
            }

            double[] qSim = fCourbeQsim.getValues().toArray();

            // Simulated points are added only inside the observed branch, so an empty qObs also
            // suppresses them, and an empty qSim leaves only the observed points.
            if (qSim.length > 0) {

                nb = 0;
                discharges = new double[qSim.length];
                for (Plage p : (fFondPlage.getPlages())) {
                    for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
                        discharges[nb++] = qSim[i];
                    }
                }
                if (nb == 0) {
                    return;
                }

                SortedDischarge sdSimObs = new SortedDischarge(Arrays.copyOf(discharges, nb));

                nb = 0;
                for (int i = 0; i < sdSimObs.size(); i++) {
                    fSerieSim.ajouterPoint(new PointCourbe(sdSimObs.discharge(i), sdSimObs.value(i), diametre, fSerieSim.getCouleur()));
                }
            }
        }
        ajuster();
        // Picks the vertical top: scanning down from the second-last tick, the first tick below
        // the current axis max sets max to the tick just after it, and if none is below, the last
        // tick is used. With rising ticks, a valMax between XTICKS[4] and XTICKS[5] gives max =
        // XTICKS[5].
        double max = XTICKS[XTICKS.length-1];
        double valMax = getRepere(0).getAxeV().getMax();
        for (int i=XTICKS.length-2;i>=0;i--) {
            if (XTICKS[i] < valMax) {
                max = XTICKS[i+1];
                break;
            }
        }
        ajusterY( 0, 0, max );

        // Fixed tick positions replace the automatic graduation, and SortedDischargeFormatter
        // labels them.
        getRepere(0).getAxeV().getGraduation().setPositions(XTICKS);
        getRepere(0).getAxeV().getGraduation().setFormatter(new SortedDischargeFormatter());
    }

    /**
     * Clears both point series; a shown notice widget stays until the next maj.
     */
    public void clear(){
        fSerieObs.clear();
        fSerieSim.clear();
    }
}
