/*
 * Checks how an input data file's charset is chosen: a file written in windows-1253 loads with its
 * Greek labels intact, and CharsetDetector returns the first listed charset that decodes every
 * byte of the file, or null when none does or the file does not exist.
 */
package fr.quanonor.karstmod.modele;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Choice of the charset in which an input data file is read.
 */
class CharsetDetectorTest {

	/**
	 * Order matters here: UTF-8 comes first and ISO-8859-7 last, so the second test shows that
	 * later names are tried when earlier ones fail.
	 */
	private static final String[] CHARSETS = {"UTF-8", "windows-1253", "ISO-8859-7"};

	@Test
	void dataFileInWindows1253KeepsGreekLabels(@TempDir Path pDir) throws Exception {
		String text = "!date\tlabel\tP\tET\tQpumpL\tQpumpM\tQpumpC\tQpumpS\tQobs\n"
				+ "20200101\tΒροχή\t5.0\t1.0\t0\t0\t0\t0\t0.289\n"
				+ "20200102\tξηρό\t0.0\t1.0\t0\t0\t0\t0\t0.298\n"
				+ "20200103\tξηρό\t0.0\t1.0\t0\t0\t0\t0\t0.277\n";
		// The Greek labels are stored as windows-1253 bytes, so the label check below passes only
		// if the loader decodes with a matching charset.
		Path file = Files.write(pDir.resolve("greek.txt"), text.getBytes("windows-1253"));
		InputData data = new InputData();
		data.setFilepath(file.toString());
		// The loader's error message is shown only if the file failed to load.
		assertTrue(data.isLoaded(), data.getErrorMessage());
		assertEquals("Βροχή", data.getLabels().get(0));
	}

	@Test
	void takesFirstCharsetThatDecodesWholeFile(@TempDir Path pDir) throws Exception {
		CharsetDetector detector = new CharsetDetector();
		// 0xAA is unmapped in windows-1253 but is a letter in ISO-8859-7; 0xFF fits none of the three.
		Path iso = Files.write(pDir.resolve("iso.txt"), new byte[] {'a', (byte) 0xE2, (byte) 0xAA});
		assertEquals(Charset.forName("ISO-8859-7"), detector.detectCharset(iso.toFile(), CHARSETS));
		Path none = Files.write(pDir.resolve("none.txt"), new byte[] {'a', (byte) 0xFF});
		assertNull(detector.detectCharset(none.toFile(), CHARSETS));
		// A path with no file behind it gives null, not an exception.
		assertNull(detector.detectCharset(pDir.resolve("missing.txt").toFile(), CHARSETS));
	}
}
