/*
 * Runs the example data with the outlet pumping column set to 0.05. The first run has the QpumpS
 * flux off and gives the reference. Three more runs use one reused RunModel with the flux
 * selected, and each run's QS must equal the reference minus 0.05 at all 120 steps.
 */
package fr.quanonor.karstmod.run.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.run.ExampleConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunModelTest {

	@Test
	void outletPumpingIsTakenOnceOnEveryRun(@TempDir Path pDir) throws Exception {
		// the test data with 0.05 m³/s pumped at the outlet (QpumpS column)
		List<String> lines = Files.readAllLines(ExampleConfig.data());
		Path data = pDir.resolve("pumped.txt");
		// The regex skips seven tab-ended fields and replaces the eighth field. $10.05 reads as
		// group 1 followed by 0.05, because only one group exists. Lines starting with ! are kept
		// unchanged.
		Files.write(data, lines.stream().map(l -> l.startsWith("!") ? l : l.replaceFirst("^((?:[^\t]*\t){7})[^\t]*", "$10.05"))
				.collect(Collectors.toList()));
		KarstModConfig config = ExampleConfig.create(ModeKarstMod.RUN, data);
		StageBounds stage = new StageBounds(0, 119);
		double[] free = new RunModel(config.getModel(), config.getInputData(), stage).run(0, 119).getQSimulatedValues().clone();
		config.getModel().getFluxQPumpS().setSelected(true);
		RunModel pumped = new RunModel(config.getModel(), config.getInputData(), stage);

		// the same RunModel runs again and again in calibration and SSI
		for (int run = 0; run < 3; run++) {
			double[] qs = pumped.run(0, 119).getQSimulatedValues();
			for (int t = 0; t <= 119; t++)
				assertEquals(free[t] - 0.05, qs[t], 1e-9, "run " + run + ", step " + t);
		}
	}
}
