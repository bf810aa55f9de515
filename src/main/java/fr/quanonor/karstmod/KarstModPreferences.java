package fr.quanonor.karstmod;

import java.util.prefs.Preferences;

/**
 * KarstMod user preferences, kept with java.util.prefs under the node of this package.
 */
public final class KarstModPreferences {

	/** Stored preferences */
	public enum Key {
		/** Path of the last loaded or saved configuration */
		LAST_CONF,
		/** Folder of the last opened or saved configuration */
		LAST_OPEN_DIR,
		/** Folder of the last input data file */
		LAST_DATA_DIR,
		/** Folder of the last saved WOBJ images */
		LAST_IMG_WOBJS_DIR
	}

	private KarstModPreferences() {
	}

	/**
	 * The node's path comes from this class's package, and the node is looked up again on each
	 * call.
	 */
	private static Preferences node() {
		return Preferences.userNodeForPackage(KarstModPreferences.class);
	}

	/**
	 * @param pKey preference to read
	 * @param pDefault value returned when the preference is not stored
	 * @return the stored value, or pDefault
	 */
	public static String get(Key pKey, String pDefault) {
		// Values are stored under the enum constant names, so renaming a constant loses the value
		// stored before.
		return node().get(pKey.name(), pDefault);
	}

	/**
	 * @param pKey preference to store
	 * @param pValue value to store
	 */
	public static void put(Key pKey, String pValue) {
		// Preferences.put throws NullPointerException on a null value.
		node().put(pKey.name(), pValue);
	}
}
