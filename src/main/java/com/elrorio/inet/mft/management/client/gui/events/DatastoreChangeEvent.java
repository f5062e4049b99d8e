/*
 * Holds a required domain name and sends it out through AbstractEvent's handler iteration when
 * fire is called.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells that the datastore service of a domain was replaced. */
public class DatastoreChangeEvent extends AbstractEvent {

    private final String name;

    public DatastoreChangeEvent(EventContext context, String name) {
        super(context);
        // A null name is rejected at construction.
        Assert.notNull(name);
        this.name = name;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
    }
}
