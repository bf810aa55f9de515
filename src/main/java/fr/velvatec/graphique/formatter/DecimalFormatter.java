/*
 * Formats numbers for axis labels with English symbols: plain notation for magnitudes from 0.001
 * to 10 million, scientific notation otherwise, with trailing zeros removed. For a whole array it
 * sets the number of decimals from the gap between neighbours. Both formats are mutable fields
 * shared by all calls, so decimals set by an array call carry into later single-value calls.
 */
package fr.velvatec.graphique.formatter;

import fr.velvatec.graphique.Graduation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalFormatter implements IFormatter
{
	private static final String DECIMAL_SEPARATOR = String
			.valueOf(new DecimalFormatSymbols(Locale.ENGLISH).getDecimalSeparator());
	private static final Pattern p1 = Pattern.compile("([^E]+)(E.*)*");
	/**
	 * The number instance groups thousands, so 12345 prints as 12,345; trim0 only strips zeros
	 * after the decimal point.
	 */
	protected DecimalFormat fFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
	protected DecimalFormat fScientificFormat = new DecimalFormat("0" + DECIMAL_SEPARATOR + "0E0",
			new DecimalFormatSymbols(Locale.ENGLISH));

	public DecimalFormatter()
	{
		setNombreDecimales(0);
	}

	/**
	 * Strips trailing zeros and a dangling separator from the mantissa and keeps any exponent:
	 * 1.500E3 becomes 1.5E3, 2.000 becomes 2, 100 is untouched, and 0E0 becomes 0.
	 */
	public static String trim0(final String pChaine)
	{
		final Matcher matcher = p1.matcher(pChaine);
		String res;
		if (matcher.matches())
		{
			String mantissa = matcher.group(1);
			while (mantissa.contains(DECIMAL_SEPARATOR)
					&& (mantissa.endsWith("0") || mantissa.endsWith(DECIMAL_SEPARATOR)))
			{
				mantissa = mantissa.substring(0, mantissa.length() - 1);
			}
			res = mantissa + (matcher.group(2) == null ? "" : matcher.group(2));
		}
		else
		{
			res = pChaine;
		}
		if (res.equals("0E0"))
		{
			return "0";
		}
		return res;
	}

	@Override
	public String format(final double pValue)
	{
		try
		{
			if (Double.isNaN(pValue))
			{
				return "NaN";
			}
			final double abs = Math.abs(pValue);
			// Zero falls outside this range and takes the scientific path, which trim0 turns into
			// 0; any exception yields an empty label.
			if ((abs >= 1e-3) && (abs <= 1e7))
			{
				return trim0(fFormat.format(pValue));
			}
			else
			{
				return trim0(fScientificFormat.format(pValue));
			}
		}
		catch (final Exception ex)
		{
			return "";
		}
	}

	@Override
	public String[] format(final double[] pValue)
	{
		setNombreDecimales(0);
		setNombreDecimalesScientific(0);
		final String[] res = new String[pValue.length];
		if (res.length == 0)
		{
			return res;
		}
		// Spacing of the first two values; when it exceeds 0.001, values within 0.001 of zero
		// print as 0 instead of a tiny scientific residue.
		final double diff = pValue.length > 1 ? Math.abs(pValue[0] - pValue[1]) : 0;
		if ((diff > 1e-3) && (Math.abs(pValue[0]) < 1e-3))
		{
			res[0] = format(0.0);
		}
		else
		{
			res[0] = format(pValue[0]);
		}
		for (int i = 1; i < res.length; i++)
		{
			if ((diff > 1e-3) && (Math.abs(pValue[i]) < 1e-3))
			{
				res[i] = format(0.0);
			}
			else
			{
				res[i] = format(pValue[i]);
			}
			// On the second value, and whenever two distinct neighbours format identically,
			// decimals are recomputed from their gap and every label so far is formatted again.
			if ((i == 1)
					|| ((!Double.isNaN(pValue[i])) && (pValue[i] != pValue[i - 1]) && (res[i].equals(res[i - 1]))))
			{
				majNombreDecimales(pValue[i], pValue[i - 1]);
				for (int k = i; k >= 0; k--)
				{
					if ((diff > 1e-3) && (Math.abs(pValue[k]) < 1e-3))
					{
						res[k] = format(0.0);
					}
					else
					{
						res[k] = format(pValue[k]);
					}
				}
			}
		}
		return res;
	}

	private void majNombreDecimales(final double pD, final double pD2)
	{
		// Decimals come from half the gap: a gap of 10 gives 0, and a gap of 1 or 0.25 gives 1.
		// The scientific count subtracts the decimal exponent of the smaller value. The setters
		// cap both at 3, and NumberFormat treats a negative count as zero.
		final int decimals = (int) Math.max(0, 1 - Math.ceil(Math.log10(Math.abs(pD - pD2) / 2)));
		setNombreDecimales(decimals);
		final int exponent = (int) Math.ceil(-Math.log10(Math.min(pD, pD2)));
		setNombreDecimales(decimals);
		setNombreDecimalesScientific(decimals - exponent);
	}

	public void setNombreDecimales(final int pNombreDecimales)
	{
		fFormat.setMaximumFractionDigits(Math.min(3, pNombreDecimales));
		fFormat.setMinimumFractionDigits(Math.min(3, pNombreDecimales));
	}

	private void setNombreDecimalesScientific(final int pNombreDecimales)
	{
		fScientificFormat.setMaximumFractionDigits(Math.min(3, pNombreDecimales));
		fScientificFormat.setMinimumFractionDigits(Math.min(3, pNombreDecimales));
	}

	protected int ajuster(final Graduation pGraduation, final int pDecalage)
	{
		// Decimals for a graduation come from its step: the axis span divided by the count minus
		// one when a count is set, otherwise the interval. A step of 0.05 with no offset gives
		// -floor(-1.3) = 2.
		if (pGraduation.getNombre() > 0)
		{
			return (int) Math.max(0,
					-Math.floor(pDecalage
							+ Math.log10((pGraduation.getAxe().getMax() - pGraduation.getAxe().getMin())
									/ (pGraduation.getNombre() - 1))));
		}
		return (int) Math.max(0, -Math.floor(pDecalage + Math.log10(pGraduation.getIntervalle())));
	}

	@Override
	public double valueFor(final double pValue)
	{
		return pValue;
	}

	@Override
	public String formatPrecis(final double pValue)
	{
		// Full Java double text, unaffected by the decimal settings.
		return String.valueOf(pValue);
	}
}
