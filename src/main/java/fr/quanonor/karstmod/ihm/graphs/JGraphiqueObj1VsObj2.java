/*
 * Draws a scatter chart of the objective-1 value against the objective-2 value at each index of
 * the run results, with calibration and validation as two separately colored clouds over a
 * translucent y = x diagonal. The constructor builds both clouds and the diagonal, styles the
 * frame and registers them once. maj relabels the axes from the function names in the results,
 * empties both clouds, refills them and then calls ajuster. clear only empties the clouds, leaving
 * labels and scaling as they were.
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
 * Nuage de points Obj1 VS Obj2 (calibration et validation), avec la premiere
 * bissectrice.
 */
public class JGraphiqueObj1VsObj2 extends JPanneauGraphique {

	private static final String OBJ1 = Messages.getString("OBJ1.name"); //$NON-NLS-1$

	private static final String OBJ2 = Messages.getString("OBJ2.name"); //$NON-NLS-1$

	/**
	 * Série calibration
	 */
	private final NuageDePoint fSerieObj1VsObj2Calibration;

	/**
	 * Série validation
	 */
	private final NuageDePoint fSerieObj1VsObj2Validation;

	private final Fond fBissectrice;

	/**
	 * Constructeur
	 */
	public JGraphiqueObj1VsObj2() {
		super(Messages.getString("JResults.38"), Messages.getString("JResults.34"), false); //$NON-NLS-1$ //$NON-NLS-2$

		fSerieObj1VsObj2Calibration = new NuageDePoint("Calibration"); //$NON-NLS-1$
		fSerieObj1VsObj2Calibration.setCouleur(Styles.COULEUR_CALIBRATION);
		fSerieObj1VsObj2Calibration.setCursorable(false);

		fSerieObj1VsObj2Validation = new NuageDePoint("Validation"); //$NON-NLS-1$
		fSerieObj1VsObj2Validation.setCouleur(Styles.COULEUR_VALIDATION);
		fSerieObj1VsObj2Validation.setCursorable(false);

		fBissectrice = new PremiereBissectrice("First bisector"); //$NON-NLS-1$
		// Grey with alpha 90 out of 255, so the diagonal stays behind the points without hiding
		// them.
		fBissectrice.setColor(new Color(120, 120, 120, 90));

		setBorder(BorderFactory.createEtchedBorder());
		setControleEnabled(true);
		getDessin().setAfficheNomCourbe(true);
		// Equal units on both axes keep the first bisector at 45 degrees, so points above and
		// below the line can be compared by eye.
		getDessin().setOrthonorme(true);
		getDessin().setMarges(new Marges(10, 15, 1, 1));
		getDessin().setTitle("<html>" + OBJ1 + " vs " + OBJ2 + "<html>"); //$NON-NLS-1$ //$NON-NLS-2$
		// The title text is kept but never drawn: it is hidden and also made fully transparent.
		getDessin().getTitre().setVisible(false);
		getDessin().getTitre().setTransparence(0.f);
		getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getQuadrillageH().linkToGraduation();
		getRepere(0).getQuadrillageV().linkToGraduation();

		getRepere(0).ajouteFond(fBissectrice);

		ajouterSerie(0, fSerieObj1VsObj2Calibration);
		ajouterSerie(0, fSerieObj1VsObj2Validation);
	}

	/**
	 * Effacer dessin.
	 */
	public void clear() {
		fSerieObj1VsObj2Calibration.clear();
		fSerieObj1VsObj2Validation.clear();
	}

	/**
	 * Maj dessin a partir des resultats de simulations
	 *
	 * @param pResults resultats
	 */
	public void maj(WobjRunResults pResults) {
		// Axis labels come from the results on every update, in the same order as the point
		// coordinates (function 1, then function 2).
		setEtiquette(0, "<html>" + pResults.getFct1Name() + "</html>", "<html>" + pResults.getFct2Name() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fSerieObj1VsObj2Calibration.clear();
		fSerieObj1VsObj2Validation.clear();

		final int diametre = 5;

		final double[] obj1Calibration = pResults.getCalibrationResults().getObj1Values();
		final double[] obj2Calibration = pResults.getCalibrationResults().getObj2Values();

		final double[] obj1Validation = pResults.getValidationResults().getObj1Values();
		final double[] obj2Validation = pResults.getValidationResults().getObj2Values();

		// When there are no calibration values, neither cloud gets points, even if validation
		// values exist. Each obj2 array is read with the index of its obj1 array, so it must be at
		// least as long, otherwise an ArrayIndexOutOfBoundsException is thrown.
		if (obj1Calibration.length > 0) {
			for (int i = 0; i < obj1Calibration.length; i++) {
				fSerieObj1VsObj2Calibration.ajouterPoint(
						new PointCourbe(obj1Calibration[i], obj2Calibration[i], diametre, fSerieObj1VsObj2Calibration.getCouleur()));
			}

			for (int i = 0; i < obj1Validation.length; i++) {
				fSerieObj1VsObj2Validation.ajouterPoint(new PointCourbe(obj1Validation[i], obj2Validation[i], diametre, fSerieObj1VsObj2Validation.getCouleur()));
			}
		}
		// Called in every case, including when both clouds stay empty.
		ajuster();
	}
}
