/*
 * Checks the input file rules that loading and saving rest on: after interpolation, saving keeps
 * each row, blank line and label on its own line, even in a non-UTF-8 file; a new path is read
 * before other path listeners run; interpolation fires one invalidation; a gap next to a NOINTERP
 * row is still filled; date labels do not shift with the default time zone.
 */
package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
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
		// A mutable copy, so lines can be inserted; the indices used after the two insertions
		// refer to the shifted list.
		List<String> lines = new ArrayList<>(Files.readAllLines(KarstModConfigTest.dataFile()));
		lines.add(4, "");
		// A whitespace-only line, besides the empty one above, must also come back at the same
		// position.
		lines.add(8, " \t ");
		// The regex replaces the line's last tab-separated field with the INTERP marker, making a
		// gap to fill.
		lines.set(10, lines.get(10).replaceFirst("[^\t]+$", "INTERP"));
		// a Greek label in a file that is not UTF-8, and a row that holds only its date
		lines.set(3, lines.get(3).replace("\tt2\t", "\t\u03a0\u03b7\u03b3\u03ae\t"));
		// Keeps only the text before the first tab, leaving a row with a date and nothing else.
		lines.set(12, lines.get(12).split("\t")[0]);
		Charset greek = Charset.forName("windows-1253");
		Path source = Files.write(pDir.resolve("gaps.txt"), lines, greek);
		InputData data = new InputData();
		data.setFilepath(source.toString());
		assertTrue(data.needsInterpolation());
		// interpolate() returns its messages; the fill must raise none of type ERROR.
		assertTrue(data.interpolate().getMessages(MessageType.ERROR).isEmpty());
		Path saved = pDir.resolve("filled.txt");
		data.saveAs(saved.toString());

		List<String> out = Files.readAllLines(saved, greek);
		// Same line count, so saving neither dropped the blank lines nor merged rows.
		assertEquals(lines.size(), out.size());
		for (int i = 0; i < lines.size(); i++) {
			String[] in = lines.get(i).split("\t");
			String[] got = out.get(i).split("\t");
			assertEquals(in[0], got[0], "line " + (i + 1));
			// A date-only source row may be written back with a date alone, so the label is
			// compared only when the saved line has one; a source with no label must then give an
			// empty one.
			if (got.length > 1)
				assertEquals(in.length > 1 ? in[1] : "", got[1], "label, line " + (i + 1));
		}
		InputData reloaded = new InputData();
		reloaded.setFilepath(saved.toString());
		assertTrue(reloaded.isLoaded(), reloaded.getErrorMessage());
		assertFalse(reloaded.needsInterpolation());
		// Reloading the saved file finds 120 rows and no gap left, so the filled values were
		// written out.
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
		// 0 after the copy from a file without gaps, then 1 for the file with one INTERP row: each
		// new file was already read when this listener ran.
		assertEquals(List.of(0, 1), seen);

		AtomicInteger changes = new AtomicInteger();
		// The cast picks the InvalidationListener overload of addListener.
		data.addListener((InvalidationListener) o -> changes.incrementAndGet());
		data.interpolate();
		// Exactly one invalidation for one interpolate() call.
		assertEquals(1, changes.get());
	}

	@Test
	void gapBesideANointerpValueIsFilledFromItsOtherSide(@TempDir Path pDir) throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(KarstModConfigTest.dataFile()));
		lines.set(10, lines.get(10).replaceFirst("[^\t]+$", InputData.NOINTERP));
		// Two neighbouring rows: one marked NOINTERP, the next marked INTERP.
		lines.set(11, lines.get(11).replaceFirst("[^\t]+$", InputData.INTERP));
		InputData data = new InputData();
		data.setFilepath(Files.write(pDir.resolve("gaps.txt"), lines).toString());
		assertTrue(data.interpolate().getMessages(MessageType.ERROR).isEmpty());
		assertTrue(Double.isFinite(data.getQobsVector().get(10)), "filled with " + data.getQobsVector().get(10));
	}

	@Test
	void dateLabelsShowTheFileDatesInAnyTimeZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone west of UTC, where a date handled as a midnight UTC instant would print as the
		// previous day.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			InputData data = new InputData();
			data.setFilepath(KarstModConfigTest.dataFile().toString());
			assertEquals("2020/01/01", data.getDateLabels()[0]);
		} finally {
			// Restored in finally so later tests run in the original zone even if the assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}
}
