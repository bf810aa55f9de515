/*
 * Draws a reservoir as a filled box with side walls rising a third of its height above it, a
 * centered label, a zero line on its floor and a "0" mark beside that line. Below the floor sits
 * an extension two thirds of the box height tall, hidden at first. setMin shows it as a closed
 * minimum zone with its own label, and setBottomless shows it as an open zone with a gradient fill
 * and dashed walls. The constructor ties both modes to the active state of the reservoir's
 * classical config parameters. It also keeps the group's opacity matched to the reservoir's own
 * active state.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

public class ClassicalReservoirGroup extends Group {
	private final double fX;
	private final double fY;
	private final double fW;
	private final double fH;
	private final HtmlTextBox fZeroLabel;
	private final HtmlTextBox fMinLabel;
	private final Rectangle fStandardBottom;
	private final Line fRightBottomBorder;
	private final Line fLeftBottomBorder;
	private final Line fBottomLine;
	private final Line fLine0;

	public ClassicalReservoirGroup(final Reservoir pReservoir, double pX,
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

		HtmlTextBox label = new HtmlTextBox(pReservoir.getHtmlLabel(),
		        StylesV2.FONT_RESERVOIR_LABEL);
		label.setTranslateX(fX + (fW - label.getComputedWidth()) / 2d);
		label.setTranslateY(fY + (fH - label.getComputedHeight()) / 2d);

		// Extension below the floor, with the same width and a height of 2fH/3: a box at y 0 with
		// height 90 gives an extension from 90 to 150.
		fStandardBottom = new Rectangle(pX, pY + pHeight, pWidth,
		        2 * pHeight / 3d);
		fStandardBottom.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
		fStandardBottom.setVisible(false);

		// Zero line on the floor of the box; setMin and setBottomless make it dashed and thinner.
		fLine0 = new Line(fX, fY + fH, fX + fW, fY + fH);
		fLine0.setStroke(Color.BLACK);
		fLine0.setStrokeWidth(2);

		fLeftBottomBorder = new Line(fX, fY + fH, fX, fY + fH + 2 * fH / 3d);
		fLeftBottomBorder.setStroke(Color.BLACK);
		fLeftBottomBorder.setStrokeWidth(2);
		fLeftBottomBorder.setVisible(false);

		fRightBottomBorder = new Line(fX + fW, fY + fH, fX + fW, fY + fH + 2
		        * fH / 3d);
		fRightBottomBorder.setStroke(Color.BLACK);
		fRightBottomBorder.setStrokeWidth(2);
		fRightBottomBorder.setVisible(false);

		fBottomLine = new Line(fX, fY + fH + (2 * fH / 3d), fX + fW, fY + fH
		        + (2 * fH / 3d));
		fBottomLine.setStroke(Color.BLACK);
		fBottomLine.setStrokeWidth(2);
		fBottomLine.setVisible(false);

		fMinLabel = new HtmlTextBox(pReservoir.getHtmlLabel() + "<sub>min</sub>");
		fMinLabel.setTranslateX(fX + 4);
		// The min label's bottom rests on the extension's bottom line, 4 units in from the left
		// wall.
		fMinLabel.setTranslateY(fY + fH + (2 * fH / 3d) - fMinLabel.getComputedHeight());
		fMinLabel.setVisible(false);

		fZeroLabel = new HtmlTextBox("0");

		// Children are drawn in insertion order, so both labels come last and stay above the fills
		// and lines.
		getChildren().add(center);
		getChildren().add(leftBorder);
		getChildren().add(rightBorder);
		getChildren().add(fStandardBottom);
		getChildren().add(fLine0);
		getChildren().add(fLeftBottomBorder);
		getChildren().add(fRightBottomBorder);
		getChildren().add(fBottomLine);
		getChildren().add(label);
		getChildren().add(fMinLabel);
		getChildren().add(fZeroLabel);

		// The next line applies the current state at once rather than waiting for the first
		// notification.
		pReservoir.addListener(pObservable -> setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY));
		setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY);

		set0Pos(ReservoirGroup.ZeroPos.LEFT_OUT);

		// Assumes the reservoir returns a ClassicalReservoirConfig for this type, or the cast
		// throws; a null bottomless parameter leaves the extension hidden.
		Parameter bottomless = ((ClassicalReservoirConfig) pReservoir.getConfig(
		        ReservoirConfigType.CLASSICAL)).getBottomless();
		if (bottomless != null) {
			bottomless.activeProperty().addListener((pObservable, pOldValue, pNewValue) -> setBottomless(pNewValue));
			setBottomless(bottomless.isActive());
		}

		// Applied after bottomless, so when both parameters start active the min state is set last
		// and shows the min label and bottom line.
		Parameter min = ((ClassicalReservoirConfig) pReservoir.getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
		if (min != null) {
			min.activeProperty().addListener((pObservable, pOldValue, pNewValue) -> setMin(pNewValue));
			setMin(min.isActive());
		}
	}

	/**
	 * Always puts the bottom of the "0" label on the zero line and varies only its horizontal
	 * place: 4 units inside the left wall, 2 outside it, 2 inside the right wall, or 3 outside it.
	 */
	public void set0Pos(ReservoirGroup.ZeroPos pPos) {
		switch (pPos) {
			case LEFT_IN:
				fZeroLabel.setTranslateX(fX + 4);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight());
				break;
			case LEFT_OUT:
				fZeroLabel.setTranslateX(fX - fZeroLabel.getComputedWidth() - 2);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight());
				break;
			case RIGHT_IN:
				fZeroLabel.setTranslateX(fX + fW - fZeroLabel.getComputedWidth() - 2);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight());
				break;
			case RIGHT_OUT:
				fZeroLabel.setTranslateX(fX + fW + 3);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight());
				break;
			default:
				break;

		}
	}

	/**
	 * Shows or hides the whole closed extension as one unit but leaves its fill alone, so the fill
	 * stays as the constructor or setBottomless last set it.
	 */
	private void setMin(boolean pState) {
		fMinLabel.setVisible(pState);
		fStandardBottom.setVisible(pState);
		fLeftBottomBorder.setVisible(pState);
		fRightBottomBorder.setVisible(pState);
		fBottomLine.setVisible(pState);

		if (pState) {
			// Dash and gap are each a 21st of the width, so a width of 84 gives dashes of 4.
			fLine0.getStrokeDashArray().addAll(fW / 21d, fW / 21d);
			fLine0.setStrokeWidth(1);
		}
		else {
			fLine0.getStrokeDashArray().clear();
			fLine0.setStrokeWidth(2);
		}
	}

	public void setBottomless(boolean pState) {

		// A bottomless zone has no floor, so the bottom line and min label are hidden whatever the
		// state.
		fMinLabel.setVisible(false);

		fLeftBottomBorder.setVisible(pState);
		fRightBottomBorder.setVisible(pState);
		fBottomLine.setVisible(false);

		if (pState) {
			fLeftBottomBorder.getStrokeDashArray().addAll(4d, 4d);
			fLeftBottomBorder.setStroke(ReservoirGroup.BOTTOMLESS_BORDER_GRADIENT);

			fRightBottomBorder.getStrokeDashArray().addAll(4d, 4d);
			fRightBottomBorder.setStroke(ReservoirGroup.BOTTOMLESS_BORDER_GRADIENT);

			fLine0.getStrokeDashArray().addAll(fW / 21d, fW / 21d);
			fLine0.setStrokeWidth(1);
		}
		else {
			fLeftBottomBorder.getStrokeDashArray().clear();
			fRightBottomBorder.getStrokeDashArray().clear();
			fLine0.getStrokeDashArray().clear();
			fLine0.setStrokeWidth(2);
		}

		fStandardBottom.setVisible(pState);
		// Turning bottomless off hides the extension and restores the plain background fill.
		fStandardBottom.setFill(pState ? ReservoirGroup.BOTTOMLESS_GRADIENT : StylesV2.COLOR_RESERVOIR_BACKGROUND);

	}
}
