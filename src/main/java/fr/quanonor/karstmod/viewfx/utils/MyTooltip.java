package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.control.Tooltip;
import javafx.util.Duration;

/**
 * Tooltip whose show delay, show duration and hide delay are given in milliseconds.
 */
public class MyTooltip extends Tooltip {

	public MyTooltip() {
		super();
	}

	public MyTooltip(String pText, double pShowDelay, double pShowDuration, double pHideDelay) {
		super(pText);
		// Example: 500 gives a half-second delay before showing.
		setShowDelay(Duration.millis(pShowDelay));
		setShowDuration(Duration.millis(pShowDuration));
		setHideDelay(Duration.millis(pHideDelay));
	}
}
