/*
 * Draws one scatter cloud with, for each index, the validation objective value as first coordinate
 * and the calibration objective value as second, over a translucent y = x diagonal. The
 * constructor sets the axis labels once. maj only empties and refills the cloud. clear empties it
 * without calling ajuster.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Fond;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.NuageDePoint;
import fr.velvatec.graphique.PointCourbe;
import fr.velvatec.graphique.PremiereBissectrice;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Dessin WOBJ calibration VS simulation
 */
public class JGraphiqueObjCalVsObjVal extends JPanneauGraphique {

	private final NuageDePoint fSerie;

	private final Fond fBissectrice;

	/**
	 * Constructeur
	 */
	public JGraphiqueObjCalVsObjVal() {
		super(Messages.getString("WOBJCalvsSim"), Messages.getString("JResults.34"), false); //$NON-NLS-1$ //$NON-NLS-2$

		fSerie = new NuageDePoint(Messages.getString("WOBJCalvsSim")); //$NON-NLS-1$
		fSerie.setCouleur(Styles.COULEUR_POINT);
		fSerie.setCursorable(false);

		fBissectrice = new PremiereBissectrice("First bisector"); //$NON-NLS-1$
		fBissectrice.setColor(new Color(120, 120, 120, 90));

		setBorder(BorderFactory.createEtchedBorder());
		setControleEnabled(true);
		getDessin().setAfficheNomCourbe(true);
		getDessin().setMarges(new Marges(10, 15, 3, 3));
		getDessin().setOrthonorme(true);
		getDessin().setTitle(Messages.getString("WOBJCalvsSim")); //$NON-NLS-1$
		getDessin().getTitre().setVisible(false);
		getDessin().getTitre().setTransparence(0.f);
		getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getQuadrillageH().linkToGraduation();
		getRepere(0).getQuadrillageV().linkToGraduation();

		getRepere(0).ajouteFond(fBissectrice);

		ajouterSerie(0, fSerie);

		// The validation label comes first and the calibration label second, matching the
		// (validation, calibration) coordinate order used in maj.
		setEtiquette(0, "<html>" + Messages.getString("WOBJ.name") + " validation</html>", "<html>" + Messages.getString("WOBJ.name") + " calibration</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Effacer dessin.
	 */
	public void clear() {
		fSerie.clear();
	}

	/**
	 * Maj dessin a partir des résultats de simulations
	 *
	 * @param pResults résultats
	 */
	public void maj(WobjRunResults pResults) {
		fSerie.clear();

		final int diametre = 5;

		final double[] objCalibration = pResults.getCalibrationResults().getValues();
		final double[] objValidation = pResults.getValidationResults().getValues();

		// Each point pairs the values of one retained run. With no validation stage the validation
		// list is empty, and nothing is drawn.
		if (objCalibration.length > 0) {
			// The smaller length bounds the loop, so the arrays may differ in size. For example,
			// 10 calibration values and 4 validation values give 4 points, pairing indexes 0 to 3.
			for (int i = 0; i < Math.min(objCalibration.length, objValidation.length); i++) {
				// The anonymous subclass reads the series color each time a point is drawn, not
				// the color passed to the constructor. A later setCouleur on fSerie therefore
				// recolors points that are already plotted.
				fSerie.ajouterPoint(new PointCourbe(objValidation[i], objCalibration[i], diametre, fSerie.getCouleur()) {
					@Override
					public Color getCouleur() {
						return fSerie.getCouleur();
					}
				});
			}
		}
		ajuster();
	}
}
