/*
 * Checks how KarstModConfig ties together loading input data, saving to a properties file,
 * reopening that file (in the current format and rewritten as version 2.1) and resetting model
 * ranges. The round-trip tests start from editedConfig, a config on a copy of the daily example
 * file with a few settings moved off their defaults. Each round trip is judged by diff returning
 * an empty string over the saved properties. Unit is a shared singleton, so loadsDailyDataFile
 * sets its base first to see the load change it.
 */
package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Input data, save, open (current and 2.1 files) and reset, as KarstModConfig joins them.
 */
class KarstModConfigTest {

	/**
	 * Resolves the daily example file on the test classpath to a filesystem path, so tests can
	 * read or copy it.
	 */
	static Path dataFile() throws Exception {
		return Paths.get(KarstModConfigTest.class.getResource("/data-daily.txt").toURI());
	}

	/** A config on a copy of the daily data, with a few settings changed from the defaults. */
	private static KarstModConfig editedConfig(Path pDir) throws Exception {
		// Copied into the given folder so the saved config and its data sit side by side, and the
		// relative data path is just the file name.
		Path data = Files.copy(dataFile(), pDir.resolve("data-daily.txt"));
		KarstModConfig config = new KarstModConfig();
		config.getInputData().setFilepath(data.toString());
		// The IO shift and the stage strings differ from the defaults, so a round trip that
		// dropped them would show in diff.
		config.getInputData().setIOShift(2);
		Model model = config.getModel();
		model.getFluxPluies().setSelected(true);
		model.getConfigEClassical().setSelected(true);
		model.getConfigEClassical().getH0().setValue(50.);
		model.getQES().setSelected(true);
		model.getQES().getParameter("k").setValue(0.05);
		model.getExutoire().getParameter("RA").setValue(10.);
		config.getRunParameters().calibrationStagesProperty().set("10-69;");
		config.getRunParameters().validationStagesProperty().set("70-119;");
		return config;
	}

	/** The keys whose values differ, so that a failure names them. */
	private static String diff(Properties pExpected, Properties pActual) {
		// The union of both key sets, sorted, so a key on one side only is reported with null on
		// the other, e.g. "k: 0.05 -> null".
		Set<String> keys = new TreeSet<>(pExpected.stringPropertyNames());
		keys.addAll(pActual.stringPropertyNames());
		StringBuilder sb = new StringBuilder();
		for (String key : keys)
			if (!Objects.equals(pExpected.getProperty(key), pActual.getProperty(key)))
				sb.append(key).append(": ").append(pExpected.getProperty(key)).append(" -> ").append(pActual.getProperty(key)).append('\n');
		// Empty when both sides hold the same keys with equal values, which is what every
		// assertEquals("", diff(...)) expects.
		return sb.toString();
	}

	@Test
	void loadsDailyDataFile() throws Exception {
		// Set to HOUR first so that the DAY read back afterwards can only come from the load.
		Unit.getInstance().setBase(BaseUnit.HOUR);
		InputData data = new KarstModConfig().getInputData();
		data.setFilepath(dataFile().toString());
		// The error message is the failure text, so a failed load names its cause.
		assertTrue(data.isLoaded(), data.getErrorMessage());
		assertEquals(120, data.size());
		assertEquals(BaseUnit.DAY, Unit.getInstance().getBase());
		assertEquals(5., data.getRainfallVector().get(0));
		assertEquals(20., data.getRainfallVector().get(3));
		// Row indexes count data rows from 0, so 119 is the last of 120.
		assertEquals(1., data.getETVector().get(119));
		assertEquals(0.28935, data.getQobsVector().get(0));
		assertEquals(0.17651, data.getQobsVector().get(119));
		assertFalse(data.needsInterpolation());
	}

	@Test
	void refusesMalformedRowNamingIt(@TempDir Path pDir) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(dataFile()));
		// Index 5 is the sixth line of the file, and the message calls it row 6, so rows count
		// from 1 with the first line of the file included.
		lines.set(5, lines.get(5).replace("0.35476", "0.3x"));
		Path bad = Files.write(pDir.resolve("bad.txt"), lines);
		InputData data = new KarstModConfig().getInputData();
		data.setFilepath(bad.toString());
		assertFalse(data.isLoaded());
		assertEquals(0, data.size());
		assertTrue(data.getErrorMessage().startsWith("Row 6 of file " + bad), data.getErrorMessage());
		assertTrue(data.getErrorMessage().contains("column 9"), data.getErrorMessage());
	}

	@Test
	void savedConfigReopensWithDataThroughRelativePath(@TempDir Path pDir) throws Exception {
		Path before = Files.createDirectory(pDir.resolve("before"));
		KarstModConfig config = editedConfig(before);
		// save writes the file and returns the properties it wrote, which serve as the expected
		// values below.
		Properties saved = config.save(before.resolve("run.properties").toFile());
		List<String> keys = new ArrayList<>();
		// Each line not starting with # is one key=value pair, and the key is the text before the
		// first =.
		for (String line : Files.readAllLines(before.resolve("run.properties"), StandardCharsets.ISO_8859_1))
			if (!line.startsWith("#"))
				keys.add(line.substring(0, line.indexOf('=')));
		// Equal counts show that no property was dropped or written twice.
		assertEquals(saved.size(), keys.size());
		List<String> sorted = new ArrayList<>(keys);
		// A null comparator sorts in natural String order, which the written order must already
		// match.
		sorted.sort(null);
		assertTrue(sorted.equals(keys), "keys are not written in sorted order");

		// The folder moves, so the absolute data path is gone and only the relative one leads to the data.
		Path after = Files.move(before, pDir.resolve("after")).toRealPath();
		KarstModConfig reopened = new KarstModConfig();
		reopened.load(after.resolve("run.properties").toFile());
		// The absolute path in the file no longer exists, so the data could only be found through
		// the relative name beside the moved properties file.
		assertEquals(after.resolve("data-daily.txt").toString(), reopened.getInputData().getFilepath());
		assertTrue(reopened.getInputData().isLoaded());
		assertEquals(120, reopened.getInputData().size());
		assertEquals("data-daily.txt", saved.getProperty("input-data.data-file-relative"));
		// The reopened config records its new absolute path; with that one value adjusted, every
		// other key must match what was saved.
		saved.setProperty("input-data.data-file-absolute", after.resolve("data-daily.txt").toString());
		assertEquals("", diff(saved, reopened.saveProperties()));
	}

	@Test
	void opensVersion21File(@TempDir Path pDir) throws Exception {
		Properties saved = editedConfig(pDir).save(pDir.resolve("run.properties").toFile());
		Properties old = new Properties();
		old.putAll(saved);
		// Version 2.1 makes the load run the migration to the current keys.
		old.setProperty("version", "2.1");
		// Keys that majVersion adds, i.e. those 2.1 did not have.
		old.keySet().removeIf(k -> k.toString().matches("model\\.(E\\.classical\\.(linkedReservoirs|xEC|xEM|k|alpha)|QE|hyNode|QhyEC\\.xhy|Qhy\\.xhy|.\\.infinite_tc|Q[br][ELMC])\\..*"));
		try (FileWriter writer = new FileWriter(pDir.resolve("old.properties").toFile())) {
			old.store(writer, "");
		}

		KarstModConfig reopened = new KarstModConfig();
		reopened.load(pDir.resolve("old.properties").toFile());
		Properties now = reopened.saveProperties();
		// The infinite_tc h0 the migration copies from the classical h0 wins at load.
		assertEquals("50.0", now.getProperty("model.E.infinite_tc.h0.value"));
		// The hmax range added around its value of 300
		assertEquals("0.0", now.getProperty("model.E.infinite_tc.hmaxE.min"));
		assertEquals("300.0", now.getProperty("model.E.infinite_tc.hmaxE.max"));
		// Keeps only the keys the 2.1 file had, so the keys the migration adds stay out of the
		// comparison.
		now.keySet().retainAll(old.keySet());
		// The reopened config saves its own version, so 2.1 is put back before comparing.
		now.setProperty("version", "2.1");
		assertEquals("", diff(old, now));
	}

	@Test
	void resetBringsRangesBackToDefaults() throws Exception {
		KarstModConfig config = new KarstModConfig();
		// Snapshot of the default settings, taken before any range is touched.
		Properties defaults = config.saveProperties();
		Model model = config.getModel();
		model.getQES().getParameter("k").setMin(0.02);
		model.getQES().getParameter("k").setMax(0.2);
		model.getConfigEInf().getParameter("alphaE").setMin(0.3);
		model.getConfigEClassical().getH0().setMax(100.);
		// The edits must show in the saved properties, or the final comparison would pass without
		// raz doing anything.
		assertFalse(defaults.equals(config.saveProperties()));
		model.raz();
		assertEquals("", diff(defaults, config.saveProperties()));
	}
}
