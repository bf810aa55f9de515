/*
 * Builds a TextFormatter filter that accepts an edit only if the resulting text is empty or an int
 * within [pMin, pMax].
 */
package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.control.TextFormatter;

public class IntegerFormatter extends TextFormatter<Integer> {

	public IntegerFormatter() {
		this(Integer.MIN_VALUE, Integer.MAX_VALUE);
	}
	
	public IntegerFormatter(int pMin, int pMax) {
		super(change -> {
            if (change.getControlNewText().isEmpty()) {
                return change ;
            }

            try {
            	// parseInt rejects a lone "-" and values beyond the int range, so typing a sign
            	// first is vetoed.
            	int value = Integer.parseInt(change.getControlNewText());
            	if (value > pMax || value < pMin) {
            		return null;
            	}
            	return change ;
            } catch (Exception e) {
            	return null;
            }
        }); 
		
	}

}
