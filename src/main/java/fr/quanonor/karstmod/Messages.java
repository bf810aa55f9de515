package fr.quanonor.karstmod;

import fr.velvatec.graphique.CustomResourceBundleControl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Access to the KarstMod messages, read from a UTF-8 bundle.
 */
public class Messages {

	/** Name of the messages bundle */
	private static final String BUNDLE_NAME = "fr.quanonor.karstmod.messages"; //$NON-NLS-1$

	/** The messages, read as UTF-8 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new CustomResourceBundleControl("UTF-8")); //$NON-NLS-1$

	/** Pattern of the ${key} references to other messages */
	private static final Pattern REFERENCE_PATTERN = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Returns the message of the given key, with each ${key} reference replaced by that message.
	 * A missing key gives !key!.
	 *
	 * @param pKey key of the message
	 * @return the message, or !key! when the key is missing
	 */
	public static String getString(final String pKey) {
		try {
			String res = RESOURCE_BUNDLE.getString(pKey);
			final Matcher matcher = REFERENCE_PATTERN.matcher(res);
			// The matcher scans the text as first read. Each reference is replaced by the fully
			// resolved message, so nested references are resolved too. Example: a=${b}! with b=x
			// gives x!.
			while (matcher.find()) {
				// References must not form a cycle, since each one is resolved by recursion. A
				// missing referenced key is inlined as !key!.
				res = res.replace(matcher.group(), getString(matcher.group(1)));
			}
			return res;
		} catch (final MissingResourceException e) {
			return '!' + pKey + '!';
		}
	}

	/**
	 * Returns the message of the given key wrapped in &lt;html&gt;…&lt;/html&gt;.
	 *
	 * @param pKey key of the message
	 * @return the message as html
	 */
	public static String getHtmlString(final String pKey) {
		return Utils.addHtmlTag(getString(pKey));
	}
}
