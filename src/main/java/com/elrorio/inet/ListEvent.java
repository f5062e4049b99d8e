/*
 * Context event whose dispatch runs its handlers, calls assertHandled, and returns the event
 * itself for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ListEvent extends ContextEvent {

    public ListEvent(ConnectionContext2 context) {
        super(context);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public ListEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Handlers must be TransferEventHandler; any other type fails the cast.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((TransferEventHandler) eventHandler).handle(this);
    }
}
