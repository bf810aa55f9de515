/*
 * Tracks the parents of one child. The child counts as active here only if every parent is active;
 * an empty list counts as active. Adding a parent also registers the child with that parent's
 * ChildrenHandler, which keeps the child's active property up to date.
 */
package fr.quanonor.karstmod.modele.observable;

import java.util.ArrayList;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyBooleanProperty;

public class ParentsHandler {
    private final IChild fChild;
    private final ArrayList<IParent> fParents;

    public ParentsHandler(IChild pChild) {
        fChild = pChild;
        fParents = new ArrayList<>();
    }

    /**
     * Add parent and register child to it
     */
    public void addParent(IParent pParent) {
        if(pParent==null) return;
        fParents.add(pParent);
        pParent.getChildrenHandler().addChild(fChild);
    }

    /**
     * Wraps each parent so its active test comes from pActive, while its children handler and
     * active property stay the parent's own. The child therefore still recomputes when the
     * parent's property changes, but judges activity by pActive.
     */
    public void addParents(IActive pActive, IParent... pParents) {
        for(IParent parent: pParents) {
            addParent(new IParent() {
                @Override
                public boolean isActive() {
                    return pActive.isActive();
                }

                @Override
                public ChildrenHandler getChildrenHandler() {
                    return parent.getChildrenHandler();
                }

                @Override
                public ReadOnlyBooleanProperty activeProperty() {
                    return parent.activeProperty();
                }
            });
        }
    }

    public boolean isActive() {
        for(IParent parent: fParents) {
            if(!parent.isActive()) return false;
        }
        return true;
    }

    public boolean isActive(IParent pExcept) {
        for(IParent parent: fParents) {
            // pExcept is skipped by identity, so a wrapper made by addParents is not skipped by
            // passing the parent it wraps.
            if(parent!=pExcept && !parent.isActive()) return false;
        }
        return true;
    }

    public void removeParent(IParent pParent) {
        // Uses equals, and only drops the entry from this list. The child stays in the parent's
        // ChildrenHandler, and that listener stays attached.
        fParents.remove(pParent);
    }

    public void addActiveListener(InvalidationListener pInvalidationListener) {
        // Only parents present at call time get the listener; parents added later do not.
        for(IParent parent: fParents) {
            parent.activeProperty().addListener(pInvalidationListener);
        }
    }
}
