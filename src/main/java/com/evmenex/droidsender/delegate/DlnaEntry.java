/*
 * Holds one browse result from the device identified by udn: either a container, or an item
 * together with its parent id. isItem records which constructor built it.
 */
package com.evmenex.droidsender.delegate;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public final class DlnaEntry {
    private Container container;
    private Item item;
    private String udn;
    private String parent;
    private boolean isItem;

    public DlnaEntry(String udn, Container container) {
        this.udn = udn;
        this.container = container;
        parent = null;
        isItem = false;
    }

    public DlnaEntry(String udn, Item item, String parent) {
        this.udn = udn;
        this.item = item;
        this.parent = parent;
        isItem = true;
    }

    public String getUdn() {
        return udn;
    }

    public Container getContainer() {
        return container;
    }

    public Item getItem() {return item;}

    /**
     * Only items report a parent; for a container this always returns null.
     */
    public String getParent() { return isItem && parent != null ? parent : null;}

    public boolean isItem() {return isItem;}
}
