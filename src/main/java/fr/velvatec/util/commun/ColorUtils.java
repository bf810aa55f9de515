package fr.velvatec.util.commun;

import java.awt.Color;

/**
 * Utilitaires sur les couleurs.
 *
 */
public class ColorUtils
{
	private ColorUtils()
	{
	}

	/**
	 * Génère des couleurs réparties sur le cercle des teintes, lisibles sur fond blanc.
	 *
	 * @param pNombre nombre de couleurs
	 * @return un tableau de pNombre couleurs
	 */
	public static Color[] genHSB(int pNombre)
	{
		Color[] couleurs = new Color[pNombre];
		for (int i = 0; i < pNombre; i++)
		{
			// Hues are i / pNombre in [0, 1); for 4 colours they are 0, 0.25, 0.5, 0.75. Zero
			// gives an empty array.
			couleurs[i] = Color.getHSBColor(i / (float) pNombre, 0.85f, 0.75f);
		}
		return couleurs;
	}
}
