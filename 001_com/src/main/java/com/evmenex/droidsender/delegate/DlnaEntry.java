package com.evmenex.droidsender.delegate;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Holds either a container or an item with its UDN. Only item entries keep a parent, and getParent
 * returns null for containers.
 */
public final class DlnaEntry {
    private Container container;
    private Item item;
    private String udn;
    private String parent;
    private boolean isItem;

    private DlnaEntry(String udn, Container container) {
        this.udn = udn;
        this.container = container;
        parent = null;
        isItem = false;
    }

    private DlnaEntry(String udn, Item item, String parent) {
        this.udn = udn;
        this.item = item;
        this.parent = parent;
        isItem = true;
    }

    private String getUdn() {
        return udn;
    }

    private Container getContainer() {
        return container;
    }

    private Item getItem() {return item;}

    private String getParent() { return isItem && parent != null ? parent : null;}

    private boolean isItem() {return isItem;}
}
