package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Tells the handlers of a session that one of its (data) connections is done.
 */
public class ConnectionEvent extends TargetEvent {

    public ConnectionEvent(ConnectionContext2 session) {
        super(session);
    }

    /**
     * Plain dispatch(); handlers must be StatusEventHandler2, as the cast in accept requires.
     */
    public void fire() {
        dispatch();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler2) handler).handle(this);
    }
}
