/*
 * Plots cumulative observed and simulated volumes over the calibration and validation ranges and
 * shows each range's volume error, as a percentage, in a label below the chart. maj multiplies
 * each step's value by the base unit's seconds, restarts the running sums at each range, and
 * writes them at offsets from the earlier range start. Simulated volume at steps without an
 * observation also goes into a third series, which is displayed only if at least one compared step
 * lacks an observation. A base-unit change relabels the axes and reruns maj.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.formatter.DecimalFormatter;
import fr.velvatec.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;

public class JGraphiqueCumulsVolumes extends JGraphPeriod {
    private static final String VOLUME_ERROR = Messages.getString("JGraphiqueCumulsVolumes.0"); //$NON-NLS-1$
    private static final String VOLUME_M = Messages.getString("JGraphiqueCumulsVolumes.1"); //$NON-NLS-1$
    private static final String TEMPS = Messages.getString("JGraphiqueCumulsVolumes.2");  //$NON-NLS-1$

    private final JLabel fLibVolumeError;

    private final Courbe fCourbeQsim;
    private final Courbe fCourbeQObs;
    private final Courbe fCourbeCumulVolObs;
    private final Courbe fCourbeCumulVolSim;
    private final Courbe fCourbeCumulVolSimAll;
    private final FondPlage fFondPlageCalibration;
    private final FondPlage fFondPlageValidation;

    public JGraphiqueCumulsVolumes(Courbe pCourbeQObs, Courbe pCourbeQsim, FondPlage pFondPlageCalibration, FondPlage pFondPlageValidation) {
        super(Messages.getString("JGraphiqueCumulsVolumes.7"), Messages.getString("JResults.34"), null, pFondPlageCalibration, pFondPlageValidation);  //$NON-NLS-2$  //$NON-NLS-1$

        fCourbeQObs = pCourbeQObs;
        fCourbeQsim = pCourbeQsim;
        fFondPlageCalibration = pFondPlageCalibration;
        fFondPlageValidation = pFondPlageValidation;
        fCourbeCumulVolObs = new Courbe(Messages.getString("JGraphiqueCumulsVolumes.4"), 0, 1.); //$NON-NLS-1$
        fCourbeCumulVolObs.setCouleur( Styles.COULEURS_COURBE_QOBS );

        fCourbeCumulVolSim = new Courbe(Messages.getString("JGraphiqueCumulsVolumes.5"), 0, 1.); //$NON-NLS-1$
        fCourbeCumulVolSim.setCouleur( Styles.COULEURS_COURBE_QSIM);

        fCourbeCumulVolSimAll = new Courbe(Messages.getString("JGraphiqueCumulsVolumes.51"), 0, 1.); //$NON-NLS-1$
        fCourbeCumulVolSimAll.setCouleur( Styles.COULEURS_COURBE_QSIM_ALL);

        GridBagConstraints constraints = new GridBagConstraints();
        // The error label sits in grid row 3 of the panel, stretched across the width; it shows
        // the bare title with " (%)" until maj sets the values.
        constraints.gridy = 3;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.weightx = 1.;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        fLibVolumeError = new JLabel(VOLUME_ERROR + " (%)"); //$NON-NLS-1$
        fLibVolumeError.setFont(Styles.FONT_DEFAUT);
        add(fLibVolumeError, constraints);

        getDessin().setTitle(Messages.getString("JGraphiqueCumulsVolumes.7")); //$NON-NLS-1$

        getRepere(0).getAxeV().getGraduation().setValeursRondes(true);

        ajouterSerie(0, fCourbeCumulVolObs);
        ajouterSerie(0, fCourbeCumulVolSim);
        ajouterSerie(0, fCourbeCumulVolSimAll);

        // The horizontal label carries the time unit, while the vertical axis gets the volume
        // label and the m3 unit.
        setEtiquette(0, getXlabel(), getEtiquetteVGauche());
        setUnits(0, null, getUnitVGauche());

        // observe unit :
        Unit.getInstance().baseProperty().addListener(( observable, oldValue, newValue) -> {
            setEtiquette(0, getXlabel(), getEtiquetteVGauche());
            setUnits(0, null, getUnitVGauche());
            maj();
            repaint();
        });
    }

    protected String getEtiquetteVGauche() {
        return VOLUME_M;
    }

    protected String getUnitVGauche() {
        return Messages.getString("m3"); //$NON-NLS-1$;
    }

    private String getXlabel() {
        return TEMPS.replaceAll("@@unit", Unit.getInstance().getBase().get(Dimension.TIME));   // $NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Builds an HTML label with each percentage in bold, formatted with the decimal count set to
     * 2, each followed by its caption: calibration first, then validation.
     */
    private void setVolumeError(double pCalibrationValue, double pValidationValue){
                DecimalFormatter df = new DecimalFormatter();
                df.setNombreDecimales(2);

                fLibVolumeError.setText(
                        new StringBuilder()
                                .append( "<html>" )     //$NON-NLS-1$
                                .append( VOLUME_ERROR )
                                .append( " : <b>" ) //$NON-NLS-1$
                                .append( df.format( pCalibrationValue )  )
                                .append( "%</b> (" )    //$NON-NLS-1$
                                .append(Messages.getString("JGraphiqueCumulsVolumes.8")) //$NON-NLS-1$
                                .append( "), " )    //$NON-NLS-1$
                                .append( "<b>" ) //$NON-NLS-1$
                                .append( df.format( pValidationValue )  )
                                .append( "%</b> (" )    //$NON-NLS-1$
                                .append(Messages.getString("JGraphiqueCumulsVolumes.9")) //$NON-NLS-1$
                                .append( ")</html>" )   //$NON-NLS-1$
                                .toString()
                                );
    }

    public void maj() {

        fCourbeCumulVolObs.clear();
        fCourbeCumulVolSim.clear();
        fCourbeCumulVolSimAll.clear();

        // The all-steps series is removed first and added back at the end only if a NaN
        // observation was met, so it does not linger from a previous run that had gaps.
        supprimerSerie(0, fCourbeCumulVolSimAll);

        // cc is the base unit's length in seconds; multiplying a step's value by it gives what is
        // summed on the m3 axis.
        double cc = Unit.getInstance().getBase().getSecondes();

        // Both errors start at 0, and a range skipped below keeps that 0 in the label.
        double calibrationVolumeError = 0 , validationVolumeError = 0;

        int debut = Math.min(fFondPlageCalibration.getMin(), fFondPlageValidation.getMin());

        fCourbeCumulVolObs.setXMin(debut);
        fCourbeCumulVolSim.setXMin(debut);
        fCourbeCumulVolSimAll.setXMin(debut);

        boolean addSimAll = false;

        for (FondPlage fondPlage : new FondPlage[] { fFondPlageCalibration, fFondPlageValidation }) {
            double[] qobs = fCourbeQObs.getValues().toArray();

            // cumulObs restarts at 0 for each range, so validation sums do not carry over the
            // calibration total.
            double cumulObs = 0;

            // The observed curve is drawn whenever qobs reaches the range end, even if qsim does
            // not; NaN steps keep the sum flat but still get a point.
            if (qobs.length >= fondPlage.getMax() + 1) {
                for (Plage p : fondPlage.getPlages()) {
                    for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
                        if (!Double.isNaN(qobs[i])) {
                            cumulObs += cc * qobs[i];
                        }
                        fCourbeCumulVolObs.setValue(i - debut, cumulObs);
                    }
                }
            }

            double[] qsim = fCourbeQsim.getValues().toArray();

            // If qsim or qobs does not reach this period's end, the period keeps an error of 0.
            if (qsim.length < fondPlage.getMax() + 1 || qobs.length < fondPlage.getMax() + 1) {
                continue;
            }
            double somme = 0;
            double cumulSim = 0;
            double cumulSimNaN = 0;
            for (Plage p : fondPlage.getPlages()) {
                for (int i = p.getIndiceMin(); i <= p.getIndiceMax(); i++) {
                    // Only steps with an observation enter the error and the simulated sum, so
                    // both sides cover the same steps; simulated volume at NaN steps accumulates
                    // separately in cumulSimNaN.
                    if (!Double.isNaN(qobs[i])) {
                        somme += cc * (qsim[i] - qobs[i]);
                        cumulSim += cc * qsim[i];
                    } else {
                        if (!addSimAll)
                        { addSimAll = true; }
                        cumulSimNaN += cc * qsim[i];
                    }
                    fCourbeCumulVolSim.setValue(i - debut, cumulSim);
                    // Worked example with cc 10, qobs 2, NaN, 4 and qsim 3, 5, 5: cumulObs runs
                    // 20, 20, 60; cumulSim runs 30, 30, 80; the all-steps series runs 30, 80, 130;
                    // somme ends at 10 + 10 = 20.
                    fCourbeCumulVolSimAll.setValue(i - debut, cumulSim + cumulSimNaN);
                }
            }
            // The range is matched by identity against the stored fields; with the numbers above,
            // the error is 20 / 60 * 100 = 33.33%. If cumulObs is 0, the double division yields
            // NaN when somme is also 0, and an infinity otherwise.
            if (fondPlage == fFondPlageCalibration) {
                calibrationVolumeError = (somme / cumulObs) * 100;
            } else if (fondPlage == fFondPlageValidation) {
                validationVolumeError = (somme / cumulObs) * 100;
            }
        }
        if (addSimAll) {
            ajouterSerie(0, fCourbeCumulVolSimAll);
        }
        setVolumeError(calibrationVolumeError, validationVolumeError);
        ajuster();
    }

    /**
     * Clears only the observed and simulated series; the all-steps series and the error label keep
     * their content until the next maj.
     */
    public void clear(){
        fCourbeCumulVolObs.clear();
        fCourbeCumulVolSim.clear();
    }
}
