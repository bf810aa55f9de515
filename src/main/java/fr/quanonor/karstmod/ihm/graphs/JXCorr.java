/*
 * Lays out two chart panels it is given side by side under a caption, calibration on the left and
 * validation on the right. The constructor changes those charts: it titles them, shows the titles
 * at position 30, adds to their first axis system a background band in the matching period colours
 * spanning the whole integer range, and hides their controls.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.ihm.Utils;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class JXCorr extends JPanel {

  public JXCorr(JPanneauGraphique pGraphiqueCalibration, JPanneauGraphique pGraphiqueValidation) {
    super(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();

    // Zero preferred sizes let the grid weights alone split the space between the two charts.
    pGraphiqueCalibration.setPreferredSize(new Dimension(0, 0));
    pGraphiqueValidation.setPreferredSize(new Dimension(0, 0));
    pGraphiqueCalibration.getDessin().setTitle("Calibration");
    pGraphiqueValidation.getDessin().setTitle("Validation");
    pGraphiqueCalibration.getDessin().getTitre().setPosY(30);
    pGraphiqueCalibration.getDessin().getTitre().setVisible(true);
    pGraphiqueValidation.getDessin().getTitre().setPosY(30);
    pGraphiqueValidation.getDessin().getTitre().setVisible(true);

    FondPlage f = new FondPlage("Calibration");
    f.setFillColor(Styles.COULEUR_FOND_CALIBRATION);
    f.setColor(Styles.COULEUR_CALIBRATION);
    // Bounds from Integer.MIN_VALUE to Integer.MAX_VALUE mean the band is not limited to a
    // sub-range of the axis.
    f.getPlages().add(new Plage(Integer.MIN_VALUE, Integer.MAX_VALUE));
    pGraphiqueCalibration.getDessin().getRepere(0).ajouteFond(f);

    f = new FondPlage("Validation");
    f.setFillColor(Styles.COULEUR_FOND_VALIDATION);
    f.setColor(Styles.COULEUR_VALIDATION);
    f.getPlages().add(new Plage(Integer.MIN_VALUE, Integer.MAX_VALUE));
    pGraphiqueValidation.getDessin().getRepere(0).ajouteFond(f);

    pGraphiqueCalibration.setControleVisible(false);
    pGraphiqueValidation.setControleVisible(false);

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridheight = 1;
    // The caption spans both chart columns and takes no extra space.
    constraints.gridwidth = 2;
    constraints.weighty = 0.0;
    constraints.weightx = 0.0;
    constraints.ipadx = 2;
    constraints.ipady = 2;
    constraints.anchor = GridBagConstraints.PAGE_START;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    this.add(Utils.createLabel(Messages.getString("JResults.34")), constraints);

    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.gridheight = 1;
    constraints.gridwidth = 1;
    // Both charts get equal weights, so they split the extra width evenly and take all the spare
    // height.
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.ipadx = 0;
    constraints.ipady = 0;
    constraints.anchor = GridBagConstraints.PAGE_START;
    constraints.fill = GridBagConstraints.BOTH;
    add(pGraphiqueCalibration, constraints);
    constraints.gridx = 1;
    add(pGraphiqueValidation, constraints);
  }
}
