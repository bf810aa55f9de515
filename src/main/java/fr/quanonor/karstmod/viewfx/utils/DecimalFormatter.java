/*
 * Builds a TextFormatter filter that vetoes any edit leaving the field with text that is not a
 * complete decimal within [pMin, pMax]. Input is first normalised by
 * DecimalFormatHelper.preformat. Partial entries such as a lone minus or a dangling exponent are
 * completed before parsing, so typing is not blocked mid-number.
 */
package fr.quanonor.karstmod.viewfx.utils;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import javafx.scene.control.TextFormatter;

/** TextFormatter for Desktop (ISO:accept (',' and '.') and update : preformat it */

public class DecimalFormatter extends TextFormatter<Double> {

	public DecimalFormatter() {
		this(-Double.MAX_VALUE, Double.MAX_VALUE);
	}
	
	public DecimalFormatter(double pMin, double pMax) {
		super(change -> {
            // Empty text is allowed so that the field can be cleared.
            if (change.getControlNewText().isEmpty()) {
                return change ;
            }

            String text = DecimalFormatHelper.preformat(change.getControlNewText()).trim().toUpperCase();
            // A lone "-" is parsed as "-0", so a sign can be typed first.
            if ("-".equals(text)) {
            	text = "-0";
            } else if (text.endsWith("E")) {
            	text = text.substring(0, text.length() - 1);
            } else if (text.endsWith("E-")) {
            	text = text.substring(0, text.length() - 2);
            }
            
            ParsePosition parsePosition = new ParsePosition( 0 );
            // A default DecimalFormat uses the same locale separator that preformat chose.
            Number object = (new DecimalFormat()).parse( text, parsePosition );
            // Returning null from the filter rejects the change, so the field keeps its previous
            // text.
            if ( object == null || parsePosition.getIndex() != text.length() ) {
                return null;
            } else if (object.doubleValue() > pMax || object.doubleValue() < pMin) {
            	return null;
            }

            return change ;
        }); 
		
	}

}
