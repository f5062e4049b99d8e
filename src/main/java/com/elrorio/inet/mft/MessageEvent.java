/*
 * Event that carries a fixed, non-null message to WorkEventHandler instances. dispatch runs every
 * handler and then asserts that the event was handled. Handlers signal this by calling the public
 * setHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class MessageEvent extends AbstractEvent {
    private final String message;

    public MessageEvent(EventContext context, String message) {
        super(context);
        Assert.notNull(message);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Made public so handlers can mark the event handled. It only delegates to the superclass.
     */
    public void setHandled() {
        super.setHandled();
    }

    public MessageEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler iterated must be a WorkEventHandler, otherwise the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((WorkEventHandler) handler).handle(this);
    }
}
