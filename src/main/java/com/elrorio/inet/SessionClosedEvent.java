package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Tells the handlers of a session that it closed.
 */
public class SessionClosedEvent extends TargetEvent {

    /**
     * Handlers for this event must implement StatusEventHandler2.
     */
    public SessionClosedEvent(ConnectionContext2 session) {
        super(session);
    }

    /**
     * A handler that is not a StatusEventHandler2 fails here with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler2) handler).handle(this);
    }
}
