/*
 * Wraps a combo entry around the PropertyBox that PropertyBoxFactory holds for its item's class;
 * the item is stored in that box, and getItem and toString read it back. setItem looks the box up
 * again only when the item's class changes, and equals compares item classes only.
 */
package fr.velvatec.util.ihm.propertybox;

class ListItem<T> {
    private PropertyBox<T> fBox;

    public ListItem(T pItem) {
        setItem(pItem);
    }

    public T getItem() {
        return fBox == null ? null : fBox.getItem();
    }

    @SuppressWarnings("unchecked")
    public void setItem(T pItem) {
        if (fBox == null || getItem() == null || getItem().getClass() != pItem.getClass()) {
            fBox = (PropertyBox<T>) PropertyBoxFactory.getInstance().getPropertyBox(pItem.getClass());
        }
        fBox.setItem(pItem);
    }

    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "AccessingNonPublicFieldOfAnotherObject"})
    public boolean equals(Object o) {
        return ((ListItem) o).getItem().getClass().equals(getItem().getClass());
    }

    public String toString() {
        return getPropertyBox().getItem().toString();
    }

    public PropertyBox<T> getPropertyBox() {
        return fBox;
    }
}
