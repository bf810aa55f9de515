/*
 * Checks the Sobol estimator in two settings. First it runs on the Ishigami function, where each
 * first-order index S and total index St must land within 0.03 of its reference after 2000 points.
 * Then it runs on the calibration model driven through SSIMonitor, calling computeIndexes and then
 * compute with the same point count and counting notifications through a listener. Every index in
 * both results must be finite, and k's total index must exceed that of the E reservoir's H0.
 */
package fr.quanonor.karstmod.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.SensitivityIndexes;
import fr.quanonor.karstmod.modele.montecarlo.AMSobolGenerator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Sobol sensitivity indices: the estimator on the Ishigami function, then on the model as
 * SSIDialogPaneController drives it.
 */
class SobolIndicesTest {

	@Test
	void ishigamiGivesTheKnownIndices() {
		// a = 7, b = 0.1: S = (0.314, 0.442, 0), St = (0.558, 0.442, 0.244)
		double[] s = {0.3139, 0.4424, 0};
		double[] st = {0.5576, 0.4424, 0.2437};
		int n = 2000;
		Ishigami ishigami = new Ishigami(new AMSobolGenerator(6), n);
		// SSIRunnerData gets 3, one per Ishigami input, matching the three indices checked below.
		ishigami.run(new SSIRunnerData(3), n);

		for (int i = 0; i < 3; i++) {
			SensitivityIndexes last = ishigami.getIndexes()[i].lastSensitivityIndex();
			assertEquals(s[i], last.getS(), 0.03, "S" + (i + 1));
			assertEquals(st[i], last.getSt(), 0.03, "St" + (i + 1));
			// One index is kept per point, so each history holds exactly n entries.
			assertEquals(n, ishigami.getIndexes()[i].getIndexes().size());
		}
	}

	@Test
	void modelIndicesAreFiniteFromTheFirstPoint() throws Exception {
		KarstModConfig config = ExampleConfig.create(ModeKarstMod.CALIBRATION, ExampleConfig.data());
		Model model = config.getModel();
		SSIMonitor monitor = new SSIMonitor(config);
		AtomicInteger worked = new AtomicInteger();
		monitor.addListener((SSIMonitorListener) pNbRun -> worked.incrementAndGet());
		// n grows with the parameter count: with four calibrated parameters it is 100 × 6 = 600.
		int n = 100 * (2 + model.getCalibrateParameters().size());

		Map<Parameter, ParameterSSI> first = monitor.computeIndexes(n);
		// "Continue" adds as many points again
		Map<Parameter, ParameterSSI> next = monitor.compute(n);

		// The listener counts one per notification, and the two calls of n points together must
		// give 2n.
		assertEquals(2 * n, worked.get());
		for (Map<Parameter, ParameterSSI> indexes : List.of(first, next)) {
			assertEquals(model.getCalibrateParameters().size(), indexes.size());
			for (ParameterSSI ssi : indexes.values()) {
				// Both maps hold n indexes per parameter, the second as well as the first.
				assertEquals(n, ssi.getIndexes().size());
				for (SensitivityIndexes index : ssi.getIndexes())
					assertTrue(Double.isFinite(index.getS()) && Double.isFinite(index.getSt()));
			}
		}
		Parameter k = model.getQES().getParameter("k");
		Parameter e0 = model.getReservoirE().getH0();
		assertTrue(next.get(k).lastSensitivityIndex().getSt() > next.get(e0).lastSensitivityIndex().getSt());
	}
}
