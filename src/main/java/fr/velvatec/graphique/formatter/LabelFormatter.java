package fr.velvatec.graphique.formatter;

/**
 * Formateur d'étiquettes (valeurs numériques en chaînes de caractères à l'usage de l'affichage des étiquettes d'axes gradués)
 *
 */
public class LabelFormatter implements IFormatter
{
	private String[] fLabels;

	public LabelFormatter(final String[] pLabels)
	{
		fLabels = pLabels;
	}

	public String[] getLabels()
	{
		return fLabels;
	}

	public void setLabels(final String[] pLabels)
	{
		fLabels = pLabels;
	}

	@Override
	public String[] format(final double[] pValues)
	{
		final String[] labels = new String[pValues.length];
		String lastLabel = "";
		for (int i = 0; i < pValues.length; i++)
		{
			labels[i] = format(pValues[i]);
			// Consecutive values with the same label leave the repeats empty.
			if (labels[i].equals(lastLabel))
			{
				labels[i] = ""; // étiquette répétée : affichée une seule fois
			}
			else
			{
				lastLabel = labels[i];
			}
		}
		return labels;
	}

	@Override
	public String format(final double pValue)
	{
		// Rounds to the nearest index; negative values and values past the end give an empty
		// label.
		final int index = (int) Math.round(pValue);
		if ((pValue >= 0) && (fLabels != null) && (index < fLabels.length))
		{
			return fLabels[index];
		}
		else
		{
			return "";
		}
	}

	@Override
	public double valueFor(final double pValue)
	{
		// Rounds to the nearest index, like format.
		return (int) Math.round(pValue);
	}

	@Override
	public String formatPrecis(final double pValue)
	{
		return format(pValue);
	}
}
