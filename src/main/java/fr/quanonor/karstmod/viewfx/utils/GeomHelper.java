package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.shape.Rectangle;

/**
 * Geometry helpers for JavaFX shapes.
 */
public class GeomHelper {

	/**
	 * Smallest rectangle holding both rectangles; a null first rectangle gives the second.
	 */
	public static Rectangle union(Rectangle pR1, Rectangle pR2) {
		if (pR1 == null) {
			// Returns pR2 itself. A null pR2 with a non-null pR1 throws NullPointerException.
			return pR2;
		}
		double minX = Math.min(pR1.getX(), pR2.getX());
		double minY = Math.min(pR1.getY(), pR2.getY());
		double maxX = Math.max(pR1.getX() + pR1.getWidth(), pR2.getX() + pR2.getWidth());
		double maxY = Math.max(pR1.getY() + pR1.getHeight(), pR2.getY() + pR2.getHeight());
		// Example: (0, 0, 2, 2) and (1, 1, 3, 3) give (0, 0, 4, 4).
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}
}
