/*
 * Builds a period chart of precipitation, evapotranspiration and internal flow curves. The parent
 * constructor receives the P and ET curves and the three period backgrounds, and every other curve
 * is then registered by the constructor. The observed and simulated discharge curves are
 * registered but start hidden. The two overrides give the left vertical axis the DEBIT_M_S label
 * and the M3_S unit constants.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.quanonor.karstmod.Messages;

public class JGraphiquePluiesDebitsInternes extends JGraphPeriodPET
{

	/**
	 * Construit une instance de graphique pour les debits des reservoirs et des
	 * precipitaions
	 */
	public JGraphiquePluiesDebitsInternes(final Courbe pCourbeP, final Courbe pCourbeET, final Courbe pCourbeETEff,
			final Courbe pCourbeQEL, final Courbe pCourbeQEM, final Courbe pCourbeQEC, final Courbe pCourbeQE,
			final Courbe pCourbeQES, final Courbe pCourbeQhyEC, final Courbe pCourbeQhyES, final Courbe pCourbeQLS,
			final Courbe pCourbeQMS, final Courbe pCourbeQMC, final Courbe pCourbeQCS, final Courbe pCourbeQlossE,
			final Courbe pCourbeQlossL, final Courbe pCourbeQlossM, final Courbe pCourbeQlossC, final Courbe pCourbeQobs,
			final Courbe pCourbeQsim, final FondPlage pChauffe, final FondPlage pCalibration,
			final FondPlage pValidation, final Courbe pCourbeQbL, final Courbe pCourbeQrL, final Courbe pCourbeQbM,
			final Courbe pCourbeQrM, final Courbe pCourbeQbC, final Courbe pCourbeQrC)
	{
		// The same title string is passed to the parent and set again on the drawing below.
		super(Messages.getString("JGraphiquePluiesDebitsInternes.1"), Messages.getString("JResults.34"), pChauffe,
				pCalibration, pValidation, pCourbeP, pCourbeET);

		getDessin().setTitle(Messages.getString("JGraphiquePluiesDebitsInternes.1"));
		// Effective ET is the only curve added at index 1; every flow curve that follows goes to
		// index 0.
		ajouterSerie(1, pCourbeETEff);
		ajouterSerie(0, pCourbeQE);
		ajouterSerie(0, pCourbeQEL);
		ajouterSerie(0, pCourbeQEM);
		ajouterSerie(0, pCourbeQEC);
		ajouterSerie(0, pCourbeQES);
		ajouterSerie(0, pCourbeQhyEC);
		ajouterSerie(0, pCourbeQhyES);
		ajouterSerie(0, pCourbeQLS);
		ajouterSerie(0, pCourbeQMS);
		ajouterSerie(0, pCourbeQMC);
		ajouterSerie(0, pCourbeQCS);
		ajouterSerie(0, pCourbeQlossE);
		ajouterSerie(0, pCourbeQlossL);
		ajouterSerie(0, pCourbeQlossM);
		ajouterSerie(0, pCourbeQlossC);
		ajouterSerie(0, pCourbeQobs);
		ajouterSerie(0, pCourbeQsim);
		ajouterSerie(0, pCourbeQbL);
		ajouterSerie(0, pCourbeQrL);
		ajouterSerie(0, pCourbeQbM);
		ajouterSerie(0, pCourbeQrM);
		ajouterSerie(0, pCourbeQbC);
		ajouterSerie(0, pCourbeQrC);

		// Hiding comes after registration, so Qobs and Qsim stay in the chart but are not drawn at
		// first. These are the caller's own Courbe instances, so the visibility change applies to
		// those objects.
		pCourbeQobs.setVisible(false);
		pCourbeQsim.setVisible(false);

	}

	@Override
	protected String getEtiquetteVGauche()
	{
		return DEBIT_M_S;
	}

	@Override
	protected String getUnitVGauche()
	{
		return M3_S;
	}

}
