package fr.quanonor.karstmod;

/**
 * Text helpers for KarstMod.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Wraps the text in &lt;html&gt;…&lt;/html&gt;; html tags already in the text are removed first,
	 * so the result starts with &lt;html&gt; and holds a single pair.
	 *
	 * @param pText text to wrap
	 * @return the html text
	 */
	public static String addHtmlTag(String pText) {
		// Matching ignores case, so "<HTML>a</html>" becomes "<html>a</html>". A null text throws
		// NullPointerException.
		return "<html>" + pText.replaceAll("(?i)</?html>", "") + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
