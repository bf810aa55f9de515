/*
 * Draws a scatter plot of simulated against observed discharge, with one point cloud for
 * calibration ranges and one for validation ranges, plus a translucent grey first-bisector line
 * marking qSim = qObs. The constructor keeps references to both source curves and both backgrounds
 * and styles the panel. It then registers the two clouds on repere 0, with observed discharge
 * horizontal and simulated vertical. The clouds stay empty until maj reads the curves' current
 * values and adds one point per range index where qObs is defined; clear empties both clouds.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.Fond;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.NuageDePoint;
import fr.velvatec.graphique.PointCourbe;
import fr.velvatec.graphique.PremiereBissectrice;
import fr.velvatec.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Affiche un graphique representant qSim = f(qObs)
 */
public class JGraphiqueQSimVsQobs extends JPanneauGraphique
{

	private final static String DEBIT_OBS = Messages.getString("Qobs.htmlName");
	private final static String DEBIT_SIM = Messages.getString("QS.htmlName");

	private final NuageDePoint fSerieQsimVsQobsCalibration;
	private final NuageDePoint fSerieQsimVsQobsValidation;
	private final FondPlage fFondPlageCalibration;
	private final FondPlage fFondPlageValidation;
	private final Courbe fCourbeQobs;
	private final Courbe fCourbeQsim;
	private final Fond fBissectrice;

	/**
	 * Construit l'instance pour d'afficher un nuage de point qSim = f(qObs)
	 * 
	 * @param pCourbeQobs
	 *            courbe des debits observes
	 * @param pCourbeQsim
	 *            courbe des debit simules
	 * @param pCalibration
	 *            fond pour la periode de calibration
	 * @param pValidation
	 *            fond pour la periode de validation
	 */
	public JGraphiqueQSimVsQobs(final Courbe pCourbeQobs, final Courbe pCourbeQsim, final FondPlage pCalibration,
			final FondPlage pValidation)
	{
		super("<html>" + DEBIT_SIM + " vs " + DEBIT_OBS + "<html>", Messages.getString("JResults.34"), false);

		fFondPlageCalibration = pCalibration;
		fFondPlageValidation = pValidation;
		fCourbeQobs = pCourbeQobs;
		fCourbeQsim = pCourbeQsim;
		fSerieQsimVsQobsCalibration = new NuageDePoint("Calibration");
		fSerieQsimVsQobsCalibration.setCouleur(Styles.COULEUR_CALIBRATION);
		fSerieQsimVsQobsCalibration.setCursorable(false);
		fSerieQsimVsQobsValidation = new NuageDePoint("Validation");
		fSerieQsimVsQobsValidation.setCouleur(Styles.COULEUR_VALIDATION);
		fSerieQsimVsQobsValidation.setCursorable(false);
		fBissectrice = new PremiereBissectrice("First bisector");
		// The fourth Color argument is alpha, so 90 out of 255 leaves the bisector mostly
		// transparent behind the points.
		fBissectrice.setColor(new Color(120, 120, 120, 90));

		setBorder(BorderFactory.createEtchedBorder());
		setControleEnabled(true);
		getDessin().setAfficheNomCourbe(true);
		getDessin().setMarges(new Marges(10, 15, 3, 3));
		// An orthonormal frame gives both axes the same scale, so the bisector is drawn at 45
		// degrees and the gap between each point and it reads the same in both directions.
		getDessin().setOrthonorme(true);
		getDessin().setTitle("<html>" + DEBIT_SIM + " vs " + DEBIT_OBS + "<html>");
		getDessin().getTitre().setVisible(false);
		getDessin().getTitre().setTransparence(0);
		getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
		getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
		getRepere(0).getQuadrillageH().linkToGraduation();
		getRepere(0).getQuadrillageV().linkToGraduation();

		getRepere(0).ajouteFond(fBissectrice);

		ajouterSerie(0, fSerieQsimVsQobsCalibration);
		ajouterSerie(0, fSerieQsimVsQobsValidation);
		// The horizontal label is observed discharge and the vertical label is simulated, matching
		// the PointCourbe(qObs, qSim) argument order in maj.
		setEtiquette(0, "<html>" + DEBIT_OBS + "</html>", "<html>" + DEBIT_SIM + "</html>");

	}

	/** Efface ce composant */
	public void clear()
	{
		fSerieQsimVsQobsCalibration.clear();
		fSerieQsimVsQobsValidation.clear();
	}

	/**
	 * Recharge les donnes depuis les courbes
	 */
	public void maj()
	{
		// Both clouds are emptied first, so each call rebuilds them rather than adding duplicate
		// points.
		fSerieQsimVsQobsCalibration.clear();
		fSerieQsimVsQobsValidation.clear();
		// Every point is drawn with diameter 5 in its own cloud's colour.
		final int diametre = 5;
		int i;
		final double[] qObs = fCourbeQobs.getValues().toArray();
		final double[] qSim = fCourbeQsim.getValues().toArray();
		// Only qSim's length is checked, but range indices are read from both arrays, so they must
		// lie within both.
		if (qSim.length > 0)
		{
			for (final Plage p : fFondPlageCalibration.getPlages())
				for (i = p.getIndiceMin(); i <= p.getIndiceMax(); i += 1)
					if (!Double.isNaN(qObs[i]))
					{
						fSerieQsimVsQobsCalibration.ajouterPoint(
								new PointCourbe(qObs[i], qSim[i], diametre, fSerieQsimVsQobsCalibration.getCouleur()));
					}
			// An index that appears in both backgrounds yields a point in each cloud, drawn at the
			// same position.
			for (final Plage p : fFondPlageValidation.getPlages())
				for (i = p.getIndiceMin(); i <= p.getIndiceMax(); i += 1)
					if (!Double.isNaN(qObs[i]))
					{
						fSerieQsimVsQobsValidation.ajouterPoint(
								new PointCourbe(qObs[i], qSim[i], diametre, fSerieQsimVsQobsValidation.getCouleur()));
					}
		}
		ajuster();
	}
}
