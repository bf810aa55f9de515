package fr.quanonor.karstmod.compute;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.WobjResult;
import fr.quanonor.karstmod.modele.obj.WobjValues;

import java.util.List;

import org.junit.jupiter.api.Test;

class DischargeStatisticsTest {

	@Test
	void xcorrGivesAutocorrelationAndTheLagOfY() {
		XCorr auto = new XCorr(new double[] {1, 2, 3, 4, 5}, new double[] {1, 2, 3, 4, 5});
		// Mean 3, deviations -2..2 whose squares sum to 10; lag 1 gives (2 + 0 + 0 + 2) / 10 =
		// 0.4, each lag divided by that full sum.
		assertArrayEquals(new double[] {1, 0.4, -0.1, -0.4, -0.4}, auto.getValues(), 1e-12);

		// y follows x one step later; a missing value is left out
		double[] x = {0, 1, 0, 0, 0, 2, 0, Double.NaN};
		double[] y = {0, 0, 1, 0, 0, 0, 2, 0};
		XCorr cross = new XCorr(x, y);
		double[] r = cross.getValues();
		assertTrue(cross.isValuesMissing());
		for (int k = 0; k < r.length; k++)
			assertTrue(k == 1 || r[k] < r[1], "lag " + k);
	}

	@Test
	void sortedDischargeIsOnTheGaussianScale() {
		SortedDischarge sorted = new SortedDischarge(new double[] {3, Double.NaN, 1, 2});
		assertTrue(sorted.isValuesMissing());
		assertEquals(3, sorted.size());
		assertEquals(1, sorted.discharge(0));
		assertEquals(3, sorted.discharge(2));
		// p = i / (n + 1), plotted at qnorm((1 + p) / 2)
		assertEquals(0.318639, sorted.value(0), 1e-6);
		assertEquals(0.674490, sorted.value(1), 1e-6);
		assertEquals(1.150349, sorted.value(2), 1e-6);
	}

	@Test
	void confidenceIntervalReadsWeightedQuantilesPerStage() {
		// steps 0-1 calibration, step 2 validation
		ConfidenceInterval ci = new ConfidenceInterval(List.of(new StageBounds(0, 1)), List.of(new StageBounds(2, 2)));
		ci.addOutput(new double[] {0.5, 1, 1}, wobj(0.4, -1));
		ci.addOutput(new double[] {1.5, 2, 2}, wobj(0.5, 0.5));
		ci.addOutput(new double[] {10.5, 3, 5}, wobj(0.1, 0.5));
		ci.compute(10, 0.05, 0.95);

		// step 0: classes of width 1 from 0.5 hold 40 %, 50 % and, in the last one, 10 % of the weight
		assertEquals(0.625, ci.getBas()[0], 1e-9);
		assertEquals(10, ci.getHaut()[0], 1e-9);
		// step 2 uses validation weights: the first run weighs nothing and does not widen the range
		assertEquals(2.03, ci.getBas()[2], 1e-9);
		assertEquals(4.97, ci.getHaut()[2], 1e-9);
	}

	private static WobjValues wobj(double pCalibration, double pValidation) {
		return new WobjValues(new WobjResult(pCalibration, pCalibration, 0), new WobjResult(pValidation, pValidation, 0));
	}
}
