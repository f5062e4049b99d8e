/*
 * Carries the new array of database driver names and hands itself, with an event context, to its
 * Handler.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Tells that the database drivers of the server changed.
 */
public class DBDriversChangedEvent implements Event<DBDriversChangedEvent.Handler> {

    /**
     * The array is stored and returned as the same reference, so every handler sees one shared
     * array.
     */
    private final String[] drivers;

    public DBDriversChangedEvent(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String[] getDrivers() {
        return drivers;
    }

    public interface Handler extends Event.EventHandler {
        void handle(DBDriversChangedEvent event, EventContext context);
    }
}
