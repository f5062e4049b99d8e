/*
 * Context event that expects a handler to supply a NamedEvent2 result. dispatch runs the handlers,
 * calls assertHandled and returns the event itself, so callers can read getResult right away.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResponseEvent extends ContextEvent {

    private NamedEvent2 result;

    public ResponseEvent(ConnectionContext2 context) {
        super(context);
    }

    public NamedEvent2 getResult() {
        return this.result;
    }

    public void setResult(NamedEvent2 result) {
        Assert.notNull(result);
        this.result = result;
        // Setting a result also marks the event handled.
        setHandled();
    }

    public ResponseEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((WorkEventHandler) eventHandler).handle(this);
    }
}
