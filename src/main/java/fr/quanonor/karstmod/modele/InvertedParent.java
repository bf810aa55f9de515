/*
 * Wraps another IParent and reports the opposite of its isActive result, while returning the
 * wrapped parent's children handler and active property unchanged.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IParent;

import javafx.beans.property.ReadOnlyBooleanProperty;

public class InvertedParent implements IParent {

	private final IParent fParent;

	public InvertedParent(IParent pParent) {
		fParent = pParent;
	}

	@Override
	public boolean isActive() {
		return !fParent.isActive();
	}

	@Override
	public ChildrenHandler getChildrenHandler() {
		return fParent.getChildrenHandler();
	}

	@Override
	public ReadOnlyBooleanProperty activeProperty() {
		return fParent.activeProperty();
	}

}
