/*
 * Turns axis values into date labels: each value counts steps of fPas milliseconds from the
 * fOrigine instant, and the resulting Date is formatted with the supplied DateFormat.
 */
package fr.velvatec.graphique.formatter;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formateur de dates à partir d'un DateFormat
 *
 */
public class DateFormatter implements IFormatter
{
	private final DateFormat fDateFormat;
	private final long fPas;
	private final long fOrigine;

	public DateFormatter(final DateFormat pDateFormat, final long pPas, final long pOrigine)
	{
		fDateFormat = pDateFormat;
		fPas = pPas;
		fOrigine = pOrigine;
	}

	@Override
	public String format(final double pValue)
	{
		// The value is truncated to a long before the multiplication: with origin 0 and a step of
		// 86400000, 3.9 gives the instant three days after the epoch.
		return fDateFormat.format(new Date(fOrigine + (long) pValue * fPas));
	}

	@Override
	public String[] format(final double[] pValue)
	{
		final String[] res = new String[pValue.length];
		for (int i = 0; i < res.length; i++)
		{
			res[i] = fDateFormat.format(new Date(fOrigine + (long) pValue[i] * fPas));
		}
		return res;
	}

	public long getOrigine()
	{
		return fOrigine;
	}

	public long getPas()
	{
		return fPas;
	}

	@Override
	public double valueFor(final double pValue)
	{
		return pValue;
	}

	@Override
	public String formatPrecis(final double pValue)
	{
		return format(pValue);
	}
}
