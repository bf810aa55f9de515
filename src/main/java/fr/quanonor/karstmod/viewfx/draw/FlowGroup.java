/*
 * Draws a model element's flow as a polyline, with an optional arrowhead at its end and an HTML
 * label centered on its last segment. setPoints trims the line so it stops at the arrowhead's
 * notch, then notifies listeners registered through the Observable interface. The element's active
 * state sets the opacity, and for Parameter elements it also sets a thin dashed stroke. An
 * optional parents check hides the flow, and clicks toggle selection on activable elements.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polyline;

public class FlowGroup extends Group implements Observable {
	private final Polyline fPolyline;
	private final ArrowGroup fArrow;
	private final HtmlTextBox fLabelBox;
	private final IFlowGroupElement fElt;
	private final List<InvalidationListener> fListeners;
	private final MyTooltip fTip;
	private boolean fTipInstalled;

	public FlowGroup(
	        IFlowGroupElement pElt,
	        Paint pColor,
	        boolean pArrow,
	        boolean pHideable,
	        Double... pPoints) {
		// The constructors chain to the full one below; by default a flow has an arrow, is
		// hideable and uses the element's own label property.
		this(pElt, pElt.htmlLabelProperty(), pColor, pArrow, pHideable, pPoints);
	}

	public FlowGroup(
	        IFlowGroupElement pElt,
	        StringProperty pHtmlLabel,
	        Paint pColor,
	        Double... pPoints) {
		this(pElt, pHtmlLabel, pColor, true, true, pPoints);
	}

	public FlowGroup(
	        IFlowGroupElement pElt,
	        Paint pColor,
	        Double... pPoints) {
		this(pElt, pColor, true, pPoints);
	}

	public FlowGroup(
	        IFlowGroupElement pElt,
	        Paint pColor,
	        boolean pArrow,
	        Double... pPoints) {
		this(pElt, pElt.htmlLabelProperty(), pColor, pArrow, true, pPoints);
	}

	public FlowGroup(
	        IFlowGroupElement pElt,
	        StringProperty pHtmlLabelProperty,
	        Paint pColor,
	        boolean pArrow,
	        boolean pHideable,
	        Double... pPoints) {
		// fListeners and fArrow must be assigned before setPoints runs, because it reads the arrow
		// and fires the listeners.
		fElt = pElt;
		setCursor(Cursor.HAND);
		fListeners = new ArrayList<>();

		if (pArrow) {
			fArrow = new ArrowGroup(pColor);
			getChildren().add(fArrow);
		}
		else {
			fArrow = null;
		}
		fPolyline = new Polyline();
		setPoints(pPoints);

		fPolyline.setStrokeWidth(StylesV2.FLOW_STROKE_WIDTH);
		fPolyline.setStroke(pColor);
		getChildren().add(fPolyline);

		// The label text is read only once here; later changes to the property do not update the
		// box.
		fLabelBox = new HtmlTextBox(pHtmlLabelProperty.get(),
		        StylesV2.FONT_FLOW_LABEL);
		fLabelBox.setTextColor(pColor);
		fLabelBox.setStyle("-fx-background-color: -fx-background");
		getChildren().add(fLabelBox);

		setLabelTranslation(0, 0);

		fTip = new MyTooltip(null, 200, 60000, 100);
		// A tooltip is installed only when its text is non-empty and differs from the label, so it
		// never just repeats it.
		if (pElt.getToolTipText() != null
		        && !pElt.getToolTipText().isEmpty()
		        && !pElt.htmlLabelProperty().get().equals(pElt.getToolTipText())) {
			String tt = pElt.getToolTipText();
			HtmlTextBox tf = new HtmlTextBox(tt);
			fTip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			fTip.setGraphic(tf);
			Tooltip.install(this, fTip);
			fTipInstalled = true;
		}

		ChangeListener<Boolean> activeListener = (pObservable,
		        pOldValue, pNewValue) -> {
			// Inactive Parameter elements fade further: the 0.2 set here is replaced by 2/15,
			// about 0.13.
			setOpacity(pNewValue ? 1.0 : 0.2);
			if (fElt instanceof Parameter) {
				if (pNewValue) {
					fPolyline.setStrokeWidth(StylesV2.FLOW_STROKE_WIDTH);
					fPolyline.getStrokeDashArray().clear();
				}
				else {
					fPolyline.setStrokeWidth(1);
					fPolyline.getStrokeDashArray().addAll(5d, 5d);
					setOpacity(pNewValue ? 1.0 : 2d / 15d);
				}
			}
		};
		pElt.activeProperty().addListener(activeListener);
		// Applies the current state once; the lambda ignores its observable and old value, so
		// passing nulls is fine.
		activeListener.changed(null, null, pElt.isActive());

		if (pHideable) {
			pElt.getParentsHandler().addActiveListener(pObservable -> setVisible(pElt.getParentsHandler().isActive()));
			setVisible(pElt.getParentsHandler().isActive());
		}

		if (pElt.isActivable()) {
			setCursor(Cursor.HAND);
			setOnMousePressed(pEvent -> pElt.setSelected(!pElt.isSelected()));
		}
	}

	/**
	 * Takes flat x,y pairs and needs at least two points. With an arrow, the last segment places
	 * the arrowhead and the final point of a copy becomes the notch: (0,0, 100,0) gives a tip at
	 * (100,0) and a polyline of (0,0, 88,0). The caller's array is cloned, not changed.
	 */
	public void setPoints(Double... pPoints) {
		int nbPoints = pPoints.length;
		if (fArrow != null) {
			fArrow.setLine(pPoints[nbPoints - 4],
			        pPoints[nbPoints - 3],
			        pPoints[nbPoints - 2],
			        pPoints[nbPoints - 1]);

			Double[] pts = pPoints.clone();
			pts[nbPoints - 2] = fArrow.getStartX();
			pts[nbPoints - 1] = fArrow.getStartY();

			fPolyline.getPoints().setAll(pts);
		}
		else {
			fPolyline.getPoints().setAll(pPoints);
		}
		fireChanged();
	}

	public void setLabelLocation(double pX, double pY) {
		double xLabel = pX - fLabelBox.getComputedWidth() / 2d;
		double yLabel = pY - fLabelBox.getComputedHeight() / 2d;

		fLabelBox.setTranslateX(xLabel);
		fLabelBox.setTranslateY(yLabel);
	}

	/**
	 * Offsets are measured from the midpoint of the polyline's last segment after arrow trimming;
	 * for (0,0, 88,0) and a label 20 by 10, offsets (0,0) put the box at (34,-5).
	 */
	public void setLabelTranslation(double pDx, double pDy) {
		ObservableList<Double> pts = fPolyline.getPoints();
		int i = fPolyline.getPoints().size() - 4;
		setLabelLocation(pDx + (pts.get(i) + pts.get(i + 2)) / 2d,
		        pDy + (pts.get(i + 1) + pts.get(i + 3)) / 2d);
	}

	public void setPaint(Paint pPaint) {
		fPolyline.setStroke(pPaint);
		fLabelBox.setTextColor(pPaint);
		if (fArrow != null) {
			fArrow.setPaint(pPaint);
		}
	}

	public IFlowGroupElement getElt() {
		return fElt;
	}

	/**
	 * With an arrow, the end is the arrow tip, not the trimmed end of the polyline.
	 */
	public double getEndX() {
		return fArrow == null ?
		        fPolyline.getPoints().get(fPolyline.getPoints().size() - 2) :
		        fArrow.getEndX();
	}

	/* default */double startY() {
		return fPolyline.getPoints().get(1);
	}

	/* default */double endY() {
		return fArrow == null ?
		        fPolyline.getPoints().get(fPolyline.getPoints().size() - 1) :
		        fArrow.getEndY();
	}

	/**
	 * Shifts the label from its current position; a later setLabelTranslation or setLabelLocation
	 * overwrites the shift.
	 */
	public void addLabelTranslateY(int pTranslateY) {
		fLabelBox.setTranslateY(fLabelBox.getTranslateY() + pTranslateY);
	}

	public void addLabelTranslateX(int pTranslateX) {
		fLabelBox.setTranslateX(fLabelBox.getTranslateX() + pTranslateX);
	}

	@Override
	public void addListener(InvalidationListener pListener) {
		// Plain list: duplicates are kept and each copy is notified, while removeListener drops
		// only one copy.
		fListeners.add(pListener);
	}

	@Override
	public void removeListener(InvalidationListener pListener) {
		fListeners.remove(pListener);
	}

	private void fireChanged() {
		// A listener must not add or remove listeners during this loop, because the list is
		// iterated directly.
		for (InvalidationListener listener : fListeners) {
			listener.invalidated(this);
		}
	}

	/**
	 * fTipInstalled stops the tip from being installed twice; null or empty text uninstalls it.
	 */
	public void changeTip(String pTip) {
		if (pTip != null && !pTip.isEmpty()) {
			HtmlTextBox tf = new HtmlTextBox(pTip);
			fTip.setGraphic(tf);
			if (!fTipInstalled) {
				Tooltip.install(FlowGroup.this, fTip);
				fTipInstalled = true;
			}
		}
		else {
			Tooltip.uninstall(FlowGroup.this, fTip);
			fTipInstalled = false;
		}
	}

	/**
	 * @return the fLabelBox.getTranslateY()
	 */
	public double getLabelTranslateY() {
		return fLabelBox.getTranslateY();
	}

	/**
	 * @param pTy le nouveau translateY
	 */
	public void setLabelTranslateY(double pTy) {
		fLabelBox.setTranslateY(pTy);
	}
}
