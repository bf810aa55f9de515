/*
 * Loads properties-format message bundles by decoding each file with the encoding given to the
 * constructor, and leaves any other bundle format to the standard ResourceBundle.Control loading.
 */
package fr.velvatec.graphique;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Chargement des fichiers .properties de messages dans un encodage donné.
 */
public class CustomResourceBundleControl extends ResourceBundle.Control
{
	private final String fEncoding;

	/**
	 * @param pEncoding encodage des fichiers .properties
	 */
	public CustomResourceBundleControl(String pEncoding)
	{
		fEncoding = pEncoding;
	}

	@Override
	public ResourceBundle newBundle(String pBaseName, Locale pLocale, String pFormat, ClassLoader pLoader, boolean pReload)
			throws IllegalAccessException, InstantiationException, IOException
	{
		// The standard control also asks for the "java.class" format, which needs no decoding.
		if (!"java.properties".equals(pFormat))
			return super.newBundle(pBaseName, pLocale, pFormat, pLoader, pReload);
		String resourceName = toResourceName(toBundleName(pBaseName, pLocale), "properties");
		InputStream stream = null;
		if (pReload)
		{
			URL url = pLoader.getResource(resourceName);
			if (url != null)
			{
				URLConnection connection = url.openConnection();
				if (connection != null)
				{
					// With caching off, a reload reads the current file rather than a cached copy.
					connection.setUseCaches(false);
					stream = connection.getInputStream();
				}
			}
		}
		else
		{
			stream = pLoader.getResourceAsStream(resourceName);
		}
		// Returning null tells ResourceBundle that this locale has no bundle, so it goes on to the
		// next candidate.
		if (stream == null)
			return null;
		// Closing the reader also closes the stream, and an unknown encoding name makes this
		// constructor throw an IOException.
		try (Reader reader = new InputStreamReader(stream, fEncoding))
		{
			return new PropertyResourceBundle(reader);
		}
	}
}
