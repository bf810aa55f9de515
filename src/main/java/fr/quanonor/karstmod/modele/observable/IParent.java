/*
 * An element owning a ChildrenHandler that exposes its active state read-only to listeners.
 */
package fr.quanonor.karstmod.modele.observable;

import javafx.beans.property.ReadOnlyBooleanProperty;

public interface IParent extends IActive {
    ChildrenHandler getChildrenHandler();
    ReadOnlyBooleanProperty activeProperty();
}
