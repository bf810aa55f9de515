/*
 * Draws a piezometer marker: two vertical strokes w apart, solid over the top third of h and
 * dashed below, with the piezo's label centred above them. The group is fully opaque only while
 * the piezo is active and has a reservoir, and listeners keep that current.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Piezo;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Group;
import javafx.scene.shape.Line;

public class PiezoGroup extends Group{
	
	public PiezoGroup(Piezo piezo, double w, double h) {
		Line left = new Line(0, 0, 0, h / 3d);
		Line right = new Line(w, 0, w, h / 3d);
		Line bottomLeft = new Line(0, h / 3d, 0, h);
		Line bottomRight = new Line(w, h / 3d, w, h);
		HtmlTextBox tb = new HtmlTextBox(piezo.getHtmlLabel(), StylesV2.FONT_FLOW_LABEL);
		tb.setTranslateX((w - tb.getComputedWidth()) / 2);
		// Puts the label's top one and a half label heights above the origin, leaving half a label
		// height of space above the strokes.
		tb.setTranslateY(-3 * tb.getComputedHeight() / 2);

		left.setStrokeWidth(2);
		right.setStrokeWidth(2);
		bottomLeft.setStrokeWidth(2);
		bottomRight.setStrokeWidth(2);
		bottomLeft.getStrokeDashArray().addAll(h / 10d, h / 10d);
		bottomRight.getStrokeDashArray().addAll(h / 10d, h / 10d);

		// Moves every stroke, but not the label, up by a tenth of h, so with h = 90 the strokes
		// run from -9 to 81.
		left.setTranslateY(-h / 10);
		right.setTranslateY(-h / 10);
		bottomLeft.setTranslateY(-h / 10);
		bottomRight.setTranslateY(-h / 10);
		
		getChildren().add(left);
		getChildren().add(right);
		getChildren().add(bottomLeft);
		getChildren().add(bottomRight);
		getChildren().add(tb);
		
		piezo.activeProperty().addListener((o, ov, nv) -> majOpacity(piezo));
		piezo.reservoirNameProperty().addListener((o, ov, nv) -> majOpacity(piezo));
		
		majOpacity(piezo);
	}

	private void majOpacity(Piezo piezo) {
		setOpacity(piezo.isActive() && piezo.getReservoir() != null? 1 : 0);
	}
	
}
