/*
 * An observable element with active and selected state whose parents are tracked by a
 * ParentsHandler; its active property is writable.
 */
package fr.quanonor.karstmod.modele.observable;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;

public interface IChild extends Observable, IActive {
    ParentsHandler getParentsHandler();
    boolean isSelected();
    BooleanProperty activeProperty();
}
