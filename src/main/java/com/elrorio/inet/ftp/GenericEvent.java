/*
 * An event that hands itself to each handler reached by AbstractEvent's iteration. It calls
 * onEvent on every handler as a GenericEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GenericEvent extends AbstractEvent {

    public GenericEvent(EventContext context) {
        super(context);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this so that dispatching and inspecting the event can happen in one expression.
     */
    public GenericEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler reached must be a GenericEventHandler; any other type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GenericEventHandler)handler).onEvent(this);
    }
}
