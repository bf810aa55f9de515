/*
 * Formats a JavaFX Color as an upper-case hex CSS string in one of three forms: 8-digit RGBA,
 * 3-digit RGB or 6-digit RGB. The main method prints a few sample conversions.
 */
package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.paint.Color;

public class ColorHelper {

	public static String toRgba(Color pColor) {
		// Each channel is scaled to 0..255 and truncated, not rounded, so 0.5 becomes 127, which
		// is "7F".
		return String.format("#%02X%02X%02X%02X",
				(int) (pColor.getRed() * 255.),
				(int) (pColor.getGreen() * 255.),
				(int) (pColor.getBlue() * 255.),
				(int) (pColor.getOpacity() * 255.)
			);
	}

	/**
	 * Each channel is scaled to 0..15 and truncated, so 1.0 gives "F" and white gives "#FFF",
	 * while 0.5 gives 7.
	 */
	public static String toRgb3(Color pColor) {
		return String.format("#%X%X%X",
				(int) (pColor.getRed() * 15.),
				(int) (pColor.getGreen() * 15.),
				(int) (pColor.getBlue() * 15.)
			);
	}

	public static String toRgb6(Color pColor) {
		return String.format("#%02X%02X%02X",
				(int) (pColor.getRed() * 255.),
				(int) (pColor.getGreen() * 255.),
				(int) (pColor.getBlue() * 255.)
			);
	}

	public static void main(String[] pArgs) {
		System.out.println(toRgb3(Color.WHITE));
		System.out.println(toRgb3(Color.BLACK));
		System.out.println(toRgba(Color.RED));
		System.out.println(toRgb6(new Color(0., 1., 0., 1.)));
		System.out.println(toRgb3(Color.BLUE));
		
	}
	
}
