/*
 * Event carrying one non-null string, read back through getValue. Each registered handler is cast
 * to ServerEventHandler and receives the event through handleServer.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * An event that carries one string: the login of the account to delete.
 */
public final class StringEvent extends AbstractEvent {
    private final String value;

    public StringEvent(EventContext context, String value) {
        super(context);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Calls iterateHandlers and then assertHandled, in that order. Returning the same event lets a
     * caller chain getValue onto the dispatch.
     */
    public StringEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The unchecked cast means any registered EventHandler that is not a ServerEventHandler fails
     * here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServerEventHandler) handler).handleServer(this);
    }
}
