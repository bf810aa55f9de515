package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The configuration the test data was made with, set up as the model and run panes would: one
 * reservoir E → S with a linear law, rainfall and ET on, RA = 10 km², warm-up 0, calibration 10-69,
 * validation 70-119, 200 retained runs at most.
 */
public final class ExampleConfig {

	private ExampleConfig() {
	}

	public static Path data() throws Exception {
		// toURI decodes escaped characters, such as spaces, that the URL form of the resource
		// keeps.
		return Paths.get(ExampleConfig.class.getResource("/data-daily.txt").toURI());
	}

	public static KarstModConfig create(ModeKarstMod pMode, Path pData) {
		KarstModConfig config = new KarstModConfig();
		Model model = config.getModel();
		model.getReservoirE().setSelected(true);
		model.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL).setSelected(true);
		model.getFluxPluies().setSelected(true);
		model.getFluxET().setSelected(true);
		model.getQES().setSelected(true);
		// With alpha off, k is the only parameter of the law that is calibrated.
		model.getQES().getParameter("alpha").setSelected(false);
		range(model.getQES().getParameter("k"), 0.01, 0.2, 0.05);
		range(model.getReservoirE().getH0(), 0, 100, 50);
		// RA is selected but its min, max and value are all 10, so it stays fixed at 10 km².
		range(model.getExutoire().getParameter("RA"), 10, 10, 10);
		config.getInputData().setFilepath(pData.toString());
		RunParameters runParameters = config.getRunParameters();
		runParameters.setWarmupBeginning(0);
		runParameters.calibrationStagesProperty().set("10-69;");
		runParameters.validationStagesProperty().set("70-119;");
		runParameters.setSimulationNumber(200);
		runParameters.setMaxTime(20);
		runParameters.setWobjMin(0.0);
		config.setMode(pMode);
		// The config builds its random generator on another thread, and a run needs it.
		while (config.getRandomGenerator() == null)
			Thread.yield();
		return config;
	}

	/**
	 * Selects the parameter and sets its range and value; pValue should lie within pMin and pMax.
	 */
	public static void range(Parameter pParameter, double pMin, double pMax, double pValue) {
		pParameter.setSelected(true);
		pParameter.setMin(pMin);
		pParameter.setMax(pMax);
		pParameter.setValue(pValue);
	}
}
