/*
 * Draws a reservoir as a filled box a third taller than the given h, open at the top, with side
 * walls that rise a further third of that height. It has a centred label, a dashed h-max line with
 * its caption, and a movable "0" label at the bottom. Opacity drops to the inactive value whenever
 * the reservoir is inactive.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

public class TcInfReservoirGroup extends Group{

	private final double fX;
	private final double fY;
	private final double fW;
	private final double fH;
	private final HtmlTextBox fZeroLabel;
	private final double fHmaxY;
	
	
	public TcInfReservoirGroup(Reservoir reservoir, double x, double y, double w, double h) {
		fX = x;
		fY = y;
		fW = w;
		// With h = 60, fH = 80: the box spans y to y + 80, and the side walls start at y - 26.7.
		fH = h * 4 / 3;
		Rectangle rect = new Rectangle(x, y, fW, fH);
		rect.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
		
		Line lLeftBorder = new Line(fX, fY - fH / 3, fX, fY + fH);
		lLeftBorder.setStroke(Color.BLACK);
		lLeftBorder.setStrokeWidth(2);
		Line lRightBorder = new Line(fX + fW, fY - fH / 3, fX + fW, fY + fH);
		lRightBorder.setStroke(Color.BLACK);
		lRightBorder.setStrokeWidth(2);
		Line lBottomBorder = new Line(fX, fY + fH, fX + fW, fY + fH);
		lBottomBorder.setStroke(Color.BLACK);
		lBottomBorder.setStrokeWidth(2);
		
		HtmlTextBox label = new HtmlTextBox(reservoir.getHtmlLabel(), StylesV2.FONT_RESERVOIR_LABEL);
		label.setTranslateX(fX + (fW - label.getComputedWidth()) / 2);
		label.setTranslateY(fY + (fH - label.getComputedHeight()) / 2);
		
		// The h-max line lies 3 px below the midpoint between the box top and the label top. With
		// fY = 0, fH = 80 and a label 20 high, the label top is at 30 and the line at 18.
		fHmaxY = (fY + label.getTranslateY()) / 2 + 3;
		Line lHmax = new Line(fX, fHmaxY, fX + fW, fHmaxY);
		lHmax.setStroke(Color.BLACK);
		lHmax.setStrokeWidth(1);
		// Dashes and gaps each take a 21st of the width, so the line has eleven dashes and ten
		// gaps, with a dash at both ends.
		lHmax.getStrokeDashArray().addAll(fW / 21d, fW / 21d);
		HtmlTextBox tbHmax = new HtmlTextBox("<i>h</i><sub>max</sub><sup>" + reservoir.getHtmlLabel() + "</sup>");
		tbHmax.setTranslateX(fX + 2);
		// The caption's bottom lies 1 px below the dashed line, so it sits on the line.
		tbHmax.setTranslateY(fHmaxY - tbHmax.getComputedHeight() + 1);
		
		fZeroLabel = new HtmlTextBox("0");
		
		getChildren().add(rect);
		getChildren().add(lLeftBorder);
		getChildren().add(lRightBorder);
		getChildren().add(lBottomBorder);
		getChildren().add(label);
		getChildren().add(lHmax);
		getChildren().add(tbHmax);
		getChildren().add(fZeroLabel);
		
		reservoir.addListener(o->setOpacity(reservoir.isActive()? 1 : StylesV2.MODEL_INACTIVE_OPACITY));
		// The invalidation listener only runs after a change, so the starting opacity is applied
		// here.
		setOpacity(reservoir.isActive() ? 1 : StylesV2.MODEL_INACTIVE_OPACITY);
		
		set0Pos(ReservoirGroup.ZeroPos.LEFT_OUT);
	}

	 
	
	
	/**
	 * The IN positions keep the "0" inside the box, resting on the bottom wall. The OUT positions
	 * put it just outside a side wall, centred vertically on the bottom wall.
	 */
	public void set0Pos(ReservoirGroup.ZeroPos pos) {
		switch (pos) {
			case LEFT_IN:
				fZeroLabel.setTranslateX(fX + 4);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight());
				break;
			case LEFT_OUT:
				fZeroLabel.setTranslateX(fX - fZeroLabel.getComputedWidth() - 2);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight() / 2);
				break;
			case RIGHT_IN:
				fZeroLabel.setTranslateX(fX + fW - fZeroLabel.getComputedWidth() - 2);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight());
				break;
			case RIGHT_OUT:
				fZeroLabel.setTranslateX(fX + fW + 3);
				fZeroLabel.setTranslateY(fY + fH - fZeroLabel.getComputedHeight() / 2);
				break;
			default:
				break;
		}
	}



	/**
	 * Gives the y of the dashed h-max line, in the same coordinates as the x and y passed to the
	 * constructor.
	 */
	public double getHmaxY() {
		return fHmaxY;
	}
	
}
