/*
 * Builds a period chart of water heights next to precipitation and ET. The parent constructor
 * takes the P and ET curves and the three period backgrounds. The four height curves and the
 * observed and simulated Z curves are then all added at index 0.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.PositionAxeH;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

/**
 * Construit un graphique affichant les niveaux d'eau dans les reservoirs
 */
public class JGraphiquePluiesHauteurs extends JGraphPeriodPET
{
	/**
	 * Construit un graphique affichant les niveaux d'eau dans les reservoirs
	 * et des precipitaions
	 */
	public JGraphiquePluiesHauteurs(final Courbe pCourbeP, final Courbe pCourbeET,
			final FondPlage pChauffe, final FondPlage pCalibration, final FondPlage pValidation, final Courbe pCourbeHauteurE,
			final Courbe pCourbeHauteurL, final Courbe pCourbeHauteurM, final Courbe pCourbeHauteurC, final Courbe pCourbeZobs, final Courbe pCourbeZsim)
	{
		super(Messages.getString("JGraphiquePluiesHauteurs.titre"), //$NON-NLS-1$
				Messages.getString("JResults.34"), pChauffe, pCalibration, pValidation, pCourbeP, pCourbeET); //$NON-NLS-1$

		getDessin().setTitle(Messages.getString("JGraphiquePluiesHauteurs.titre")); //$NON-NLS-1$
		// Repere 0's horizontal axis is set to PositionAxeH.ORIGINE before the height curves are
		// added.
		getDessin().getRepere(0).setPosAxeH(PositionAxeH.ORIGINE);
		ajouterSerie(0, pCourbeHauteurE);
		ajouterSerie(0, pCourbeHauteurL);
		ajouterSerie(0, pCourbeHauteurM);
		ajouterSerie(0, pCourbeHauteurC);
		ajouterSerie(0, pCourbeZobs);
		ajouterSerie(0, pCourbeZsim);
	}

	@Override
	protected String getEtiquetteVGauche()
	{
		return HAUTEUR;
	}

	@Override
	protected String getUnitVGauche()
	{
		// The unit is looked up on each call, so it follows whichever base is current when it is
		// requested, using that base's HEIGHT dimension.
		return Unit.getInstance().getBase().get(Dimension.HEIGHT);
	}

}
