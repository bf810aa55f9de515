package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.InvalidationListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the input data file that loading and saving rest on.
 */
class InputDataTest {

	@Test
	void saveAsKeepsRowsInPlaceAroundBlankLines(@TempDir Path pDir) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(KarstModConfigTest.dataFile()));
		lines.add(4, "");
		lines.add(8, " \t ");
		lines.set(10, lines.get(10).replaceFirst("[^\t]+$", "INTERP"));
		Path source = Files.write(pDir.resolve("gaps.txt"), lines);
		InputData data = new InputData();
		data.setFilepath(source.toString());
		assertTrue(data.needsInterpolation());
		assertTrue(data.interpolate().getMessages(MessageType.ERROR).isEmpty());
		Path saved = pDir.resolve("filled.txt");
		data.saveAs(saved.toString());

		List<String> out = Files.readAllLines(saved);
		assertEquals(lines.size(), out.size());
		for (int i = 0; i < lines.size(); i++)
			assertEquals(lines.get(i).split("\t")[0], out.get(i).split("\t")[0], "line " + (i + 1));
		InputData reloaded = new InputData();
		reloaded.setFilepath(saved.toString());
		assertTrue(reloaded.isLoaded(), reloaded.getErrorMessage());
		assertFalse(reloaded.needsInterpolation());
		assertEquals(120, reloaded.size());
		assertArrayEquals(data.getQobsVector().toArray(), reloaded.getQobsVector().toArray(), 1e-6);
	}

	@Test
	void afterACopyANewPathIsReadBeforeOtherListenersAndInterpolationNotifies(@TempDir Path pDir) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(KarstModConfigTest.dataFile()));
		lines.set(10, lines.get(10).replaceFirst("[^\t]+$", "INTERP"));
		Path gaps = Files.write(pDir.resolve("gaps.txt"), lines);
		InputData data = new InputData();
		List<Integer> seen = new ArrayList<>();
		// as the Data pane listens, after the data's own listener
		data.filepathProperty().addListener((o, pOld, pNew) -> seen.add(data.getInterpolators().size()));
		InputData clean = new InputData();
		clean.setFilepath(KarstModConfigTest.dataFile().toString());
		data.copy(clean);
		data.setFilepath(gaps.toString());
		assertEquals(List.of(0, 1), seen);

		AtomicInteger changes = new AtomicInteger();
		data.addListener((InvalidationListener) o -> changes.incrementAndGet());
		data.interpolate();
		assertEquals(1, changes.get());
	}
}
