/*
 * Drives RunMonitor end to end on the example data built by ExampleConfig: a single run scored on
 * calibration and validation stages, a calibration that recovers k and writes its result files, a
 * confidence band from calibration runs, and an equality constraint between two k parameters that
 * must hold in every retained run and leave the Sobol indices finite. The thresholds depend on
 * ExampleConfig's ranges and stages.
 */
package fr.quanonor.karstmod.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueParametres;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.ParamsOut;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Simple run, calibration and confidence interval, driven as RunDialogPaneController drives them.
 */
class RunMonitorTest {

	/**
	 * JUnit gives each test a fresh temporary directory here, where output files are written.
	 */
	@TempDir
	Path fDir;

	@Test
	void runModeFitsBothStages() throws Exception {
		KarstModConfig config = ExampleConfig.create(ModeKarstMod.RUN, ExampleConfig.data());
		// a validation stage that starts with the calibration stage loses the calibration days
		config.getRunParameters().validationStagesProperty().set("10-119;");
		config.getRunParameters().fitStages();
		// The trimmed stage string is checked as a whole, trailing semicolon included.
		assertEquals("70-119;", config.getRunParameters().validationStagesProperty().get());
		// validate() is called a second time only to build the failure message.
		assertFalse(config.validate().has(MessageType.ERROR), config.validate().toBasicString());

		RunMonitor monitor = new RunMonitor(config, false);
		WobjRunResults results = monitor.doRun(config.getInputData(), true);

		// Both calibration and validation scores of the best run must exceed 0.7.
		assertTrue(results.getWobjCalibrationBest().getRes() > 0.7, "NSE cal " + results.getWobjCalibrationBest().getRes());
		assertTrue(results.getWobjValidationForCalibrationBest().getRes() > 0.7, "NSE val " + results.getWobjValidationForCalibrationBest().getRes());
		// no infinite-Tc reservoir: there is no thetaQr to write
		File thetaQr = fDir.resolve(Messages.getString("JRun.00") + ".csv").toFile();
		monitor.saveThetaQr(thetaQr);
		assertFalse(thetaQr.exists());
	}

	@Test
	void calibrationFindsKAndWritesItsFiles() throws Exception {
		KarstModConfig config = ExampleConfig.create(ModeKarstMod.CALIBRATION, ExampleConfig.data());
		// Output goes to the temporary directory, so the files checked below land there.
		config.getRunParameters().setOutputDirectory(fDir.toString());
		Parameter k = config.getModel().getQES().getParameter("k");
		RunMonitor monitor = new RunMonitor(config, false);
		AtomicInteger reported = new AtomicInteger();
		// The cast picks the RunMonitorListener overload; the listener keeps the last run count it
		// was given.
		monitor.addListener((RunMonitorListener) (pCalibration, pValidation, pNobjRun) -> reported.set(pNobjRun));

		WobjRunResults results = monitor.doCalibration(config.getInputData());

		int nObj = monitor.getNobjRun();
		// At least the 200 runs asked for by ExampleConfig, and the listener was called at least
		// once with a positive count.
		assertTrue(nObj >= 200 && reported.get() > 0, nObj + " runs, " + reported.get() + " reported");
		// The test data was made with k = 0.05, so calibration must land within 0.01 of it.
		assertEquals(0.05, k.getValue(), 0.01);
		assertTrue(monitor.getWobjCalibrationBest().getRes() > 0.7);
		assertTrue(monitor.getWobjValidationForCalibrationBest().getRes() > 0.6);
		// every task's retained run is in the merged lists, once in each, with no unfilled slot
		assertEquals(nObj, results.getCalibrationResults().getValues().length);
		assertEquals(nObj, results.getValidationResults().getValues().length);
		// Every value of the probable discharge is finite, so no step was left unset.
		assertTrue(Arrays.stream(monitor.getProbableDischarge().values()).allMatch(Double::isFinite));

		File dir = new File(config.getRunParameters().getOutputDirectory());
		File best = new File(dir, Messages.getString("JRun.0") + ".csv");
		File all = new File(dir, Messages.getString("JRun.1") + ".csv");
		monitor.saveBestParams(best);
		new JGraphiqueParametres(config.getModel()).setAndSaveValues(monitor.getParamsOutArray(), all);
		// Both files are read as ISO-8859-1, the charset these tests expect the writers to use.
		List<String> bestLines = Files.readAllLines(best.toPath(), StandardCharsets.ISO_8859_1);
		// orElseThrow fails the test if no line starts with k's label.
		String kLine = bestLines.stream().filter(l -> l.startsWith(k.getLabel())).findFirst().orElseThrow();
		// The value follows the first semicolon; the tolerance allows for rounding when written.
		assertEquals(k.getValue(), Double.parseDouble(kLine.substring(kLine.indexOf(';') + 1)), 1e-5);
		// The last line of the best-parameters file starts with the JRun.27 label and a semicolon.
		assertTrue(bestLines.get(bestLines.size() - 1).startsWith(Messages.getString("JRun.27") + ";"));
		// a header, then one row per retained run
		assertEquals(nObj + 1, Files.readAllLines(all.toPath(), StandardCharsets.ISO_8859_1).size());
	}

	@Test
	void confidenceIntervalGivesABand() throws Exception {
		KarstModConfig config = ExampleConfig.create(ModeKarstMod.CALIBRATION, ExampleConfig.data());
		// Unlike the other tests, this monitor is built with true, and it is the one whose
		// confidence interval is read.
		RunMonitor monitor = new RunMonitor(config, true);
		monitor.doCalibration(config.getInputData());

		ConfidenceInterval ci = monitor.getConfidenceInterval();
		// One output per retained run.
		assertEquals(monitor.getNobjRun(), ci.size());
		// 0.05 and 0.95 are the levels of the low and high bounds.
		ci.compute(30, 0.05, 0.95);
		double[] low = ci.getBas();
		double[] high = ci.getHaut();
		// Bounds are checked at every step of the global stage, both ends included.
		for (int t = monitor.getGlobalStage().getDebut(); t <= monitor.getGlobalStage().getFin(); t++)
			assertTrue(low[t] <= high[t], "step " + t + ": " + low[t] + " > " + high[t]);
		// Step 40 lies in the calibration stage 10-69, where the band must have a nonzero width.
		assertTrue(high[40] > low[40]);
	}

	@Test
	void equalConstraintHoldsInCalibrationAndSobol() throws Exception {
		KarstModConfig config = ExampleConfig.create(ModeKarstMod.RUN, ExampleConfig.data());
		Model model = config.getModel();
		// A second reservoir C is added, with flows E to C and C to S, each with a k range and
		// alpha left out.
		model.getReservoirC().setSelected(true);
		model.getReservoirC().getConfig(ReservoirConfigType.CLASSICAL).setSelected(true);
		ExampleConfig.range(model.getReservoirC().getH0(), 0, 100, 50);
		ExampleConfig.range(model.getQEC().getParameter("k"), 0.001, 0.05, 0.01);
		ExampleConfig.range(model.getQCS().getParameter("k"), 0.001, 0.05, 0.01);
		model.getQEC().setSelected(true);
		model.getQEC().getParameter("alpha").setSelected(false);
		model.getQCS().getParameter("alpha").setSelected(false);
		Parameter kEC = model.getQEC().getParameter("k");
		Parameter kCS = model.getQCS().getParameter("k");
		// The constraint is set before switching to calibration, and the assertion below confirms
		// the constrained k is no longer calibrated.
		kCS.getConstraint().setSelected(true);
		config.setMode(ModeKarstMod.CALIBRATION);
		assertFalse(model.getCalibrateParameters().contains(kCS));

		RunMonitor monitor = new RunMonitor(config, false);
		monitor.doCalibration(config.getInputData());
		// The column order of the retained rows, used to find each k's value in a row.
		List<Parameter> columns = Arrays.asList(monitor.getParamsOutArray().getParameters());
		// Only the first getNobjRun rows are compared, since the array may hold more slots than
		// runs.
		for (ParamsOut row : Arrays.copyOf(monitor.getParamsOutArray().getParamsOut(), monitor.getNobjRun()))
			assertEquals(row.getParamValues()[columns.indexOf(kEC)], row.getParamValues()[columns.indexOf(kCS)]);
		// After calibration both k parameters hold the same value.
		assertEquals(kEC.getValue(), kCS.getValue());

		Map<Parameter, ParameterSSI> indexes = new SSIMonitor(config).computeIndexes(100);
		// One sensitivity index per calibrated parameter, so the constrained k gets none.
		assertEquals(model.getCalibrateParameters().size(), indexes.size());
		indexes.values().forEach(ssi -> assertTrue(Double.isFinite(ssi.lastSensitivityIndex().getSt())));
	}
}
