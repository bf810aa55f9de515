/*
 * Normalises user-typed decimals so that ',' and '.' are both taken as the decimal separator of
 * the default locale. It also parses a number only when the whole string is consumed.
 */
package fr.quanonor.karstmod.viewfx.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

/** Decimal parsing accepting both ',' and '.' as decimal separator, whatever the locale */

public class DecimalFormatHelper {

	public static String preformat(String pString) {
		// The text is switched to the default locale's separator. In a ',' locale, "1.5" becomes
		// "1,5". Upper-casing turns an exponent 'e' into the 'E' that DecimalFormat expects.
		if (((DecimalFormat) NumberFormat.getNumberInstance()).
				getDecimalFormatSymbols().getDecimalSeparator() == '.') {
			return pString.replace(',', '.').toUpperCase();
		}
		return pString.replace('.', ',').toUpperCase();
	}

	public static double parseExact(String pString) {
		String text = preformat(pString);
		ParsePosition parsePosition = new ParsePosition(0);
		Number res = NumberFormat.getNumberInstance().parse(text, parsePosition);
		
		// Trailing text makes the result NaN. For "1.5x" the parse stops at index 3, not 4.
		return res != null && parsePosition.getIndex() == text.length()
				? res.doubleValue()
				: Double.NaN;
	}
    
}
