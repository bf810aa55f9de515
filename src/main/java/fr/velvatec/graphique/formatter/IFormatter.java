package fr.velvatec.graphique.formatter;

/**
 * Formateur de valeurs numériques en chaînes de caractères, à l'usage de l'affichage des étiquettes d'axes gradués
 *
 */
public interface IFormatter
{
	/**
	 * Formats a whole series, which lets implementations adjust labels to their neighbours.
	 */
	String[] format(final double[] pValue);

	String format(final double pValue);

	String formatPrecis(final double pValue);

	/**
	 * Maps a value to the value the label stands for.
	 */
	double valueFor(final double pValue);
}
