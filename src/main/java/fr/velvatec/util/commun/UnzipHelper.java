/*
 * Extracts every entry of a ZIP file under a target directory. Entries are read into a list and
 * sorted by name, then each directory is created and each file is copied through one 1 MiB buffer
 * shared by all entries. `entryFile` resolves each name and rejects any whose canonical path
 * leaves the target, which stops the extraction with an `IOException`.
 */
package fr.velvatec.util.commun;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Classe permettant d extraire un ficher ZIP.
 *
 */
public class UnzipHelper
{
	private static void copyStream (final InputStream in, final OutputStream out, final byte[] pBuffer)
		throws IOException
	{
		int len;

		// Stops only at end of stream (-1).
		while ((len = in.read(pBuffer)) >= 0)
		{
			out.write(pBuffer, 0, len);
		}
		// Closes both streams, so each entry's streams are released before the next entry.
		in.close();
		out.close();
	}

	private static File entryFile (final File pDirectory, final String pName) throws IOException
	{
		File target = new File(pDirectory, pName);
		// A name such as "../x" resolves outside the target and fails this test; entries already
		// written stay on disk.
		if (!target.getCanonicalFile().toPath().startsWith(pDirectory.getCanonicalFile().toPath()))
		{
			throw new IOException("Entry outside target directory: " + pName);
		}
		return target;
	}

	/**
	 * 
	 * @param pFile
	 * @param pDirectory
	 * @throws IOException
	 */
	public static void unzip (final File pFile, final File pDirectory) throws IOException
	{
		// Open the ZIP file
		byte[] buffer = new byte[1024 * 1024];
		try (ZipFile zipFile = new ZipFile(pFile))
		{
			// Enumeration of items
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			List<ZipEntry> sortedList = new ArrayList<>();
			while (entries.hasMoreElements())
			{
				sortedList.add(entries.nextElement());
			}
			// Sort
			sortedList.sort(Comparator.comparing(ZipEntry::getName));
			// Iterate and extract each compressed resource.
			for (ZipEntry entry : sortedList)
			{
				if (entry.isDirectory())
				{
					// Must be a directory
					entryFile(pDirectory, entry.getName()).mkdirs();
				}
				else
				{
					// Must be a file.
					File target = entryFile(pDirectory, entry.getName());
					// Needed when the archive lists a file without entries for its parent
					// directories.
					target.getParentFile().mkdirs();
					copyStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(target)),
						buffer);
				}
			}
		}
	}
}
