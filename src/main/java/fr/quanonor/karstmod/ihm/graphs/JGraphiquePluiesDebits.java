package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.quanonor.karstmod.Messages;

/**
 * Rainfall and evapotranspiration series and the period backgrounds are handed to the superclass;
 * discharges are plotted here on the left vertical axis.
 */
public class JGraphiquePluiesDebits extends JGraphPeriodPET {

	/**
	 * Constructeur
	 *
	 * @param pCourbeP série P
	 * @param pCourbeET série ETP
	 * @param pCourbeQpumpC série Qpump C
	 * @param pCourbeQpumpM série Qpump M
	 * @param pCourbeQpumpL série Qpump L
	 * @param pCourbeQpumpS série Qpump S
	 * @param pCourbeQobs serie Q observe
	 * @param pChauffe fond chauffe
	 * @param pCalibration fond calibration
	 * @param pValidation fond validation
	 * @param pCourbeQsim série Q simulé
	 * @param pCourbeQsimMin série Q simulé min
	 * @param pCourbeQsimMax série Q simulé max
	 * @param pCourbeQprob série Q prob
	 * @param pCourbeCIBas série CI bas
	 * @param pCourbeCIHaut série CI haut
	 */
	public JGraphiquePluiesDebits(Courbe pCourbeP, Courbe pCourbeET, Courbe pCourbeQpumpC, Courbe pCourbeQpumpM, Courbe pCourbeQpumpL, Courbe pCourbeQpumpS, Courbe pCourbeQobs, FondPlage pChauffe,
			FondPlage pCalibration, FondPlage pValidation, Courbe pCourbeQsim, Courbe pCourbeQsimMin, Courbe pCourbeQsimMax, Courbe pCourbeQprob, Courbe pCourbeCIBas, Courbe pCourbeCIHaut) {
		super(Messages.getString("rainfallAndDischarges"), //$NON-NLS-1$
				"<html>" + Messages.getString("JGraphiquePluiesDebits.5") + "</html>", //$NON-NLS-1$ //$NON-NLS-2$
				pChauffe, pCalibration, pValidation, pCourbeP, pCourbeET);
		getDessin().setTitle(Messages.getString("rainfallAndDischarges")); //$NON-NLS-1$

		// All discharge series go on reference 0, including the ones hidden below, so they can be
		// shown later without being added again.
		ajouterSerie(0, pCourbeQpumpC);
		ajouterSerie(0, pCourbeQpumpM);
		ajouterSerie(0, pCourbeQpumpL);
		ajouterSerie(0, pCourbeQpumpS);
		ajouterSerie(0, pCourbeQobs);
		ajouterSerie(0, pCourbeQsim);
		ajouterSerie(0, pCourbeQsimMin);
		ajouterSerie(0, pCourbeQsimMax);
		ajouterSerie(0, pCourbeQprob);
		ajouterSerie(0, pCourbeCIBas);
		ajouterSerie(0, pCourbeCIHaut);

		// Series non visibles par defaut
		pCourbeQsimMin.setVisible(false);
		// Together with QsimMin on the line above, min, max and both CI bounds start hidden; the
		// other discharge series stay visible.
		pCourbeQsimMax.setVisible(false);
		pCourbeCIBas.setVisible(false);
		pCourbeCIHaut.setVisible(false);
	}

	@Override
	protected String getEtiquetteVGauche() {
		return DEBIT_M_S;
	}

	@Override
	protected String getUnitVGauche() {
		// Unit shown for the left vertical axis, which carries the discharge series.
		return Messages.getString("m3s"); //$NON-NLS-1$
	}
}
