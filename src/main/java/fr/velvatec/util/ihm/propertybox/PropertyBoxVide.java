/*
 * Property box without widgets: it just stores the item, sets no error itself and ignores
 * enabling.
 */
package fr.velvatec.util.ihm.propertybox;

public class PropertyBoxVide<T> extends PropertyBox<T> {
    public PropertyBoxVide() {
    }

    public PropertyBoxVide(T pItem) {
        super(pItem);
    }

    public void majItem() {
    }

    public void setEnabled(boolean pEnabled) {
    }

    public void setItem(T pItem) {
        fItem = pItem;
    }
}
