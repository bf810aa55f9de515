/*
 * Contract a model element meets so FlowGroup can draw it: label property, formula label, tooltip
 * text, activability and selection.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.observable.IChild;

import javafx.beans.property.StringProperty;

public interface IFlowGroupElement extends IChild {
	StringProperty htmlLabelProperty();

	String getHtmlFormulaLabel();

	String getToolTipText();

	boolean isActivable();

	void setSelected(boolean pSelected);
}
