/*
 * Draws a filled arrowhead as a polygon whose tip sits on the end of a given segment and points
 * along it. setLine gets the segment's angle from calculeAlpha, rotates a fixed outline into place
 * around the tip, and stores the notch point so a caller can end its own line there.
 */
package fr.quanonor.karstmod.viewfx.draw;

import javafx.scene.Group;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;

public class ArrowGroup extends Group {
	/**
	 * Notch of the arrowhead, 12 units back from the tip along the segment and rounded; set by
	 * setLine.
	 */
	private double fStartX;
	private double fStartY;

	private double fEndX;
	private double fEndY;

	private final Polygon fPolygon;

	public ArrowGroup(Paint pColor) {
		fPolygon = new Polygon();
		fPolygon.setFill(pColor);
		fPolygon.setStrokeWidth(1.5);
		fPolygon.setStroke(pColor);
		getChildren().add(fPolygon);
	}

	public void setLine(double pX0, double pY0, double pX1, double pY1) {
		fEndX = pX1;
		fEndY = pY1;
		double alpha = calculeAlpha(pX0, pY0, fEndX, fEndY);

		// Before rotation by alpha, the outline points are (-15,-5), (-12,0) and (-15,5) relative
		// to the tip; for alpha 0 and a tip at (100,0) they become (85,-5), (88,0) and (85,5).
		double x2 = Math.round(-15 * Math.cos(alpha) - -5 * Math.sin(alpha) + fEndX);
		double y2 = Math.round(-15 * Math.sin(alpha) + -5 * Math.cos(alpha) + fEndY);
		fStartX = Math.round(-12.0 * Math.cos(alpha) + fEndX);
		fStartY = Math.round(-12.0 * Math.sin(alpha) + fEndY);
		double x4 = Math.round(-15 * Math.cos(alpha) - 5 * Math.sin(alpha) + fEndX);
		double y4 = Math.round(-15 * Math.sin(alpha) + 5 * Math.cos(alpha) + fEndY);

		fPolygon.getPoints().setAll(fEndX, fEndY, x2, y2, fStartX, fStartY,
		        x4, y4, fEndX, fEndY);
	}

	/**
	 * Angle, in radians, of the segment going from (pX0, pY0) to (pX1, pY1).
	 */
	private double calculeAlpha(
	        double pX0,
	        double pY0,
	        double pX1,
	        double pY1) {
		double dx = pX1 - pX0;
		double dy = pY1 - pY0;

		// Inside a quadrant the result falls in [0, 2π); on the axes it is 0, π/2, π or -π/2, and
		// two coinciding points give -π/2.
		if (dx > 0 && dy > 0) {
			return Math.atan(Math.abs(dy / dx));
		}
		else if (dx < 0 && dy > 0) {
			return Math.atan(Math.abs(dx / dy)) + Math.PI / 2.0;
		}
		else if (dx < 0 && dy < 0) {
			return Math.atan(Math.abs(dy / dx)) + Math.PI;
		}
		else if (dx > 0 && dy < 0) {
			return Math.atan(Math.abs(dx / dy)) + 3 * Math.PI / 2.0;
		}
		else {
			if (dx == 0) {
				return dy > 0 ? Math.PI / 2d : -Math.PI / 2d;
			}
			else {
				return dx > 0 ? 0 : Math.PI;
			}
		}
	}

	public double getStartX() {
		return fStartX;
	}

	public double getStartY() {
		return fStartY;
	}

	public double getEndX() {
		return fEndX;
	}

	public double getEndY() {
		return fEndY;
	}

	public void setPaint(Paint pPaint) {
		fPolygon.setStroke(pPaint);
		fPolygon.setFill(pPaint);
	}
}
