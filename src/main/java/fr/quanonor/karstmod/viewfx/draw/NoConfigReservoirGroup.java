/*
 * Draws a reservoir as a filled box with side walls rising a third of its height above it, a solid
 * floor and a centered label. It has no extension, zero mark or parameter-driven modes. Its
 * opacity follows the reservoir's active state through a listener, and that state is also applied
 * once during construction.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

public class NoConfigReservoirGroup extends Group {
	private final double fX;
	private final double fY;
	private final double fW;
	private final double fH;

	public NoConfigReservoirGroup(final Reservoir pReservoir, double pX,
	        double pY, double pWidth, double pHeight) {
		fX = pX;
		fY = pY;
		fW = pWidth;
		fH = pHeight;
		Rectangle center = new Rectangle(pX, pY, pWidth, pHeight);
		center.setFill(new Color(184d / 255d, 206d / 255d, 228d / 255d, 1d));

		Line leftBorder = new Line(fX, fY - fH / 3d, fX, fY + fH);
		leftBorder.setStroke(Color.BLACK);
		leftBorder.setStrokeWidth(2);

		Line rightBorder = new Line(fX + fW, fY - fH / 3d, fX + fW, fY + fH);
		rightBorder.setStroke(Color.BLACK);
		rightBorder.setStrokeWidth(2);

		Line bottomBorder = new Line(fX, fY + fH, fX + fW, fY + fH);
		bottomBorder.setStroke(Color.BLACK);
		bottomBorder.setStrokeWidth(2);

		HtmlTextBox label = new HtmlTextBox(pReservoir.getHtmlLabel(),
		        StylesV2.FONT_RESERVOIR_LABEL);
		// Centers the label: a box 100 wide at x 0 with a label 40 wide gives x 30.
		label.setTranslateX(fX + (fW - label.getComputedWidth()) / 2d);
		label.setTranslateY(fY + (fH - label.getComputedHeight()) / 2d);

		getChildren().add(center);
		getChildren().add(leftBorder);
		getChildren().add(rightBorder);
		getChildren().add(bottomBorder);
		getChildren().add(label);

		// The next line applies the current state at once rather than waiting for the first
		// notification.
		pReservoir.addListener(pObservable -> setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY));
		setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY);
	}

}
