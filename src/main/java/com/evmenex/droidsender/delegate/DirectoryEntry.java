package com.evmenex.droidsender.delegate;

import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
    目录项
*/
public final class DirectoryEntry
{
    private String objectId = null;
    private Container container = null;
    private Item item = null;
    private String fallbackId = null;
    private boolean itemEntry = false;
    
    /**
     * A container entry, so isItem is false and no fallback id exists.
     */
    public DirectoryEntry(String id, Container container) {
        this.objectId = id;
        this.container = container;
        this.fallbackId = null;
        this.itemEntry = false;
    }

    /**
     * An item entry, the only kind whose fallbackId can be returned.
     */
    public DirectoryEntry(String id, Item item, String fallbackId) {
        this.objectId = id;
        this.item = item;
        this.fallbackId = fallbackId;
        this.itemEntry = true;
    }

    private String getObjectId(){
        return this.objectId;
    }
    
    public final Container getContainer(){
        return this.container;
    }
    
    public final Item getItem(){
        return this.item;
    }
    
    private String getFallbackId() {
        // Null unless this is an item entry with a fallback id set.
        if (itemEntry && fallbackId != null) return this.fallbackId;
        return null;
    }
    
    public final boolean isItem() {
        return this.itemEntry;        
    }
}
