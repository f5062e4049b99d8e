/*
 * Context event carrying a non-null NamedEvent2 fixed at construction; dispatch runs the handlers,
 * calls assertHandled, and returns the event itself.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RouteEvent extends ContextEvent {

    private final NamedEvent2 result;

    public RouteEvent(ConnectionContext2 context, NamedEvent2 result) {
        super(context);
        Assert.notNull(result);

        this.result = result;
    }

    public NamedEvent2 getResult() {
        return this.result;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public RouteEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to EventHandlerRegistry, so a handler of any other type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EventHandlerRegistry) eventHandler).handle(this);
    }
}
