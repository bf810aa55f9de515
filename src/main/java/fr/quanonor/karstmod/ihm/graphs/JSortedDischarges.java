/*
 * Places a calibration graph and a validation graph of sorted discharges side by side under a
 * shared header label. The constructor sets up both graphs the same way: a visible title, a
 * background band in the calibration or validation colour, and hidden controls. It also gives them
 * the same vertical ticks and grid lines, placed at the values that SortedDischargeFormatter gives
 * for a fixed list of frequencies. Both graphs are given in by the caller and changed in place.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.ihm.Utils;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.SortedDischargeFormatter;
import fr.quanonor.karstmod.ihm.Styles;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Classe de représentation des débits classés pour la calibration et la validation.
 */
public class JSortedDischarges extends JPanel
{
    /**
     * Représente les débits triés.
     *
     * @param pGraphiqueCalibration Graphique des débits triés pour la calibration.
     * @param pGraphiqueValidation Graphique des débits triés pour la validation.
     */
    public JSortedDischarges(JGraphiqueDebitsClasses pGraphiqueCalibration, JGraphiqueDebitsClasses pGraphiqueValidation)
    {
        super(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // A zero preferred size for both graphs means GridBagLayout splits the width only by their
        // equal weights, so the two graphs stay the same width.
        pGraphiqueCalibration.setPreferredSize(new Dimension(0,0));
        pGraphiqueValidation.setPreferredSize(new Dimension(0,0));

        pGraphiqueCalibration.getDessin().setTitle("Calibration");
        pGraphiqueValidation.getDessin().setTitle("Validation");
        // Each title is placed 30 units down and made visible, because both graphs carry the same
        // other decorations and the title is what tells them apart.
        pGraphiqueCalibration.getDessin().getTitre().setPosY(30);
        pGraphiqueCalibration.getDessin().getTitre().setVisible(true);
        pGraphiqueValidation.getDessin().getTitre().setPosY(30);
        pGraphiqueValidation.getDessin().getTitre().setVisible(true);

        FondPlage f = new FondPlage("Calibration");
        f.setFillColor(Styles.COULEUR_FOND_CALIBRATION);
        f.setColor(Styles.COULEUR_CALIBRATION);
        // The range from Integer.MIN_VALUE to Integer.MAX_VALUE makes the band cover the whole
        // axis, so the full background of each graph is tinted.
        f.getPlages().add(new Plage(Integer.MIN_VALUE, Integer.MAX_VALUE));
        pGraphiqueCalibration.getDessin().getRepere(0).ajouteFond(f);

        f = new FondPlage("Validation");
        f.setFillColor(Styles.COULEUR_FOND_VALIDATION);
        f.setColor(Styles.COULEUR_VALIDATION);
        f.getPlages().add(new Plage(Integer.MIN_VALUE, Integer.MAX_VALUE));
        pGraphiqueValidation.getDessin().getRepere(0).ajouteFond(f);

        pGraphiqueCalibration.setControleVisible(false);
        pGraphiqueValidation.setControleVisible(false);

        SortedDischargeFormatter sortedDischargeFormatter = new SortedDischargeFormatter();
        // Tick positions are the formatter's values for frequencies from 0.1 up to 0.9999, so the
        // ticks follow the same transform as the axis labels. They crowd toward the high-frequency
        // end, where the gaps between listed frequencies get small.
        double[] pos = {sortedDischargeFormatter.valueFor(0.1),
                        sortedDischargeFormatter.valueFor(0.3),
                        sortedDischargeFormatter.valueFor(0.5),
                        sortedDischargeFormatter.valueFor(0.7),
                        sortedDischargeFormatter.valueFor(0.8),
                        sortedDischargeFormatter.valueFor(0.9),
                        sortedDischargeFormatter.valueFor(0.95),
                        sortedDischargeFormatter.valueFor(0.98),
                        sortedDischargeFormatter.valueFor(0.99),
                        sortedDischargeFormatter.valueFor(0.995),
                        sortedDischargeFormatter.valueFor(0.998),
                        sortedDischargeFormatter.valueFor(0.999),
                        sortedDischargeFormatter.valueFor(0.9995),
                        sortedDischargeFormatter.valueFor(0.9999)
        };
        String[] labels = new String[pos.length];
        for (int i=0; i<pos.length; i++) labels[i] = String.valueOf(pos[i]);

        // The same positions serve as graduation ticks and as horizontal grid lines. Each graph
        // gets its own formatter instance, which turns tick values into labels.
        pGraphiqueCalibration.getRepere(0).getAxeV().getGraduation().setPositions(pos);
        pGraphiqueCalibration.getRepere(0).getQuadrillageV().setPositions(pos);
        pGraphiqueCalibration.getRepere(0).getAxeV().getGraduation().setFormatter(new SortedDischargeFormatter());

        pGraphiqueValidation.getRepere(0).getAxeV().getGraduation().setPositions(pos);
        pGraphiqueValidation.getRepere(0).getQuadrillageV().setPositions(pos);
        pGraphiqueValidation.getRepere(0).getAxeV().getGraduation().setFormatter(new SortedDischargeFormatter());

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 2;
        constraints.weighty = 0;
        constraints.weightx = 0;
        constraints.ipadx = 2;
        constraints.ipady = 2;
        constraints.anchor = GridBagConstraints.PAGE_START;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The header label spans both columns and has zero weight, so it keeps its own height and
        // all extra space goes to the graphs.
        add(Utils.createLabel(Messages.getString("JResults.34")), constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weighty = 1;
        constraints.weightx = 1;
        constraints.ipadx = 0;
        constraints.ipady = 0;
        constraints.anchor = GridBagConstraints.PAGE_START;
        constraints.fill = GridBagConstraints.BOTH;
        // Each graph has a weight of 1 in both directions, in columns 0 and 1 of row 1.
        add(pGraphiqueCalibration, constraints);

        constraints.gridx = 1;
        add(pGraphiqueValidation, constraints);
    }
}
