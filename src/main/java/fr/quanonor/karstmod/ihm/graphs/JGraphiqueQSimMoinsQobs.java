/*
 * Plots simulated minus observed discharge over the calibration and validation ranges as one line,
 * red where the difference is negative and green otherwise, with a black horizontal line at zero.
 * The constructor keeps the two source curves and listens to the global base unit. On each base
 * change the listener refreshes the time unit, recomputes the series and repaints, and it is also
 * run once at construction. maj rebuilds the series from the curves' current values; clear only
 * empties it.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.Ligne;
import fr.velvatec.graphique.LigneHorizontale;
import fr.velvatec.graphique.Serie;
import fr.velvatec.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.Utils;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;

import javafx.beans.value.ChangeListener;

/**
 * Construit un graphique affichant l'ecart entre debit simule et debit observe
 */
public class JGraphiqueQSimMoinsQobs extends JGraphPeriod
{

	private final static String DEBIT_OBS = Messages.getString("Qobs.htmlName");
	private final static String DEBIT_SIM = Messages.getString("QS.htmlName");
	private final static String TITLE = "<html>" + DEBIT_SIM + " - " + DEBIT_OBS + "<html>";

	private final Courbe fSerieDiff;
	private final Courbe fCourbeQobs;
	private final Courbe fCourbeQsim;

	/**
	 * Construit l'instance
	 */
	public JGraphiqueQSimMoinsQobs(final Courbe pCourbeQobs, final Courbe pCourbeQsim, final FondPlage pCalibration,
			final FondPlage pValidation)
	{
		// Null is passed for the first background, so this chart only receives calibration and
		// validation backgrounds.
		super(TITLE, Messages.getString("JResults.34"), null, pCalibration, pValidation);
		fCourbeQobs = pCourbeQobs;
		fCourbeQsim = pCourbeQsim;
		final Color minusColor = new Color(255, 0, 0);
		final Color plusColor = new Color(50, 200, 100);
		fSerieDiff = new Courbe(getNom(), 0, 1);
		fSerieDiff.setTypeDessin(new Ligne()
		{
			// Si la valeur est inferieure a 0 alors la ligne sera rendu
			// differement de si elle est superieur a 0
			@Override
			protected Color getColor(final Serie pCourbe, final double pY)
			{
				// Colour is chosen per y value: -0.3 gives red (255,0,0), while 0 or 2.1 give
				// green (50,200,100).
				return pY < 0 ? minusColor : plusColor;
			}

		});
		final LigneHorizontale zero = new LigneHorizontale("Zero", 0);
		zero.setColor(Color.BLACK);
		zero.setFillColor(Color.BLACK);
		getDessin().getRepere(0).ajouteFond(zero);

		getDessin().setTitle(TITLE);
		ajouterSerie(0, fSerieDiff);

		final ChangeListener<BaseUnit> unitListener = (observable, oldValue, newValue) -> {
			setUnits(0, newValue.get(Dimension.TIME), getUnitVGauche());
			maj();
			repaint();
		};
		Unit.getInstance().baseProperty().addListener(unitListener);
		// A JavaFX listener fires only on later changes, so it is invoked here by hand to apply
		// the current base and fill the series at construction.
		unitListener.changed(null, null, Unit.getInstance().getBase());

	}

	@Override
	protected String getEtiquetteVGauche()
	{
		return null;
	}

	@Override
	protected String getUnitVGauche()
	{
		return Utils.addHtmlTag(Messages.getString("BaseUnite.9"));
	}

	/** Efface ce composant */
	public void clear()
	{
		fSerieDiff.clear();
	}

	/**
	 * Recharge les donnes depuis les courbes
	 */
	public void maj()
	{
		// Clearing first makes repeated calls replace the values rather than add to them.
		fSerieDiff.clear();
		final double qObs[] = fCourbeQobs.getValues().toArray();
		final double qSim[] = fCourbeQsim.getValues().toArray();
		int i;

		// debut is the earlier start of the two backgrounds, and index i is stored at offset i -
		// debut. For example, with calibration min 100 and validation min 40, debut is 40 and
		// index 120 lands at 80.
		final int debut = Math.min(getFondPlageCalibration().getMin(), getFondPlageValidation().getMin());

		fSerieDiff.setXMin(debut);

		// If either array is empty nothing is computed, and the series stays empty.
		if (qSim.length > 0 && qObs.length > 0)
		{

			// On ne calcul et n'affiche que les parties actives, cad celles en
			// calibration et en validation
			for (final Plage p : getFondPlageCalibration().getPlages())
			{
				for (i = p.getIndiceMin(); i <= p.getIndiceMax(); i += 1)
				{
					// Only a NaN in qSim skips an index; a NaN in qObs gives a NaN difference that
					// is still stored. Range indices are used directly, so they must lie within
					// both arrays.
					if (!Double.isNaN(qSim[i]))
					{
						fSerieDiff.setValue((i - debut), (qSim[i] - qObs[i]));
					}
				}
			}

			// Validation ranges are handled the same way; an index in both backgrounds is written
			// twice with the same value.
			for (final Plage p : getFondPlageValidation().getPlages())
			{
				for (i = p.getIndiceMin(); i <= p.getIndiceMax(); i += 1)
				{
					if (!Double.isNaN(qSim[i]))
					{
						fSerieDiff.setValue((i - debut), (qSim[i] - qObs[i]));
					}
				}
			}
		}
		ajuster();
	}

}
