package fr.quanonor.karstmod.modele;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;

/**
 * Finds a charset in which a file can be read.
 */
public class CharsetDetector {

	/**
	 * Returns the first of the given charsets that decodes the whole file without error.
	 *
	 * @param pFile file to test
	 * @param pCharsetNames names of the charsets to test, in order
	 * @return the first charset that fits, or null when none fits or the file cannot be read
	 */
	public Charset detectCharset(File pFile, String[] pCharsetNames) {
		byte[] bytes;
		try {
			// The whole file is read into memory once and decoded by each candidate.
			bytes = Files.readAllBytes(pFile.toPath());
		} catch (IOException e) {
			return null;
		}
		for (String charsetName : pCharsetNames) {
			// An unknown or illegal charset name throws here and ends the search.
			Charset charset = Charset.forName(charsetName);
			CharsetDecoder decoder = charset.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT);
			try {
				// A charset that maps every byte, such as ISO-8859-1, always fits, so it must come
				// last. An empty file fits the first charset.
				decoder.decode(ByteBuffer.wrap(bytes));
				return charset;
			} catch (CharacterCodingException e) {
				// this charset does not fit: the next one is tried
			}
		}
		return null;
	}
}
