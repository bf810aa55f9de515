/*
 * Keeps the children of one parent and makes each child recompute its active property whenever the
 * parent's active property changes.
 */
package fr.quanonor.karstmod.modele.observable;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;

public class ChildrenHandler {
    private final IParent fParent;
    private final ArrayList<IChild> fChildren;

    public ChildrenHandler(IParent pParent) {
        fParent = pParent;
        fChildren = new ArrayList<>();
    }

    public void addChild(IChild pChild) {
        // With no parent, the child is neither stored nor wired.
        if(fParent==null) return;
        fChildren.add(pChild);
        // the child's active state follows the parent's one
        fParent.activeProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            // Ignores the new value and asks the child's isActive, which can combine other
            // conditions, such as its own selection.
            pChild.activeProperty().set(pChild.isActive());
        });
        // Sets the state at once, since the listener reacts only to later changes.
        pChild.activeProperty().set(pChild.isActive());
    }

    @Override
    public String toString() {
        return  ""+fChildren;
    }
}
