package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Tells the handlers of a session that an operation of it began (and that its running transfers end).
 */
public class SessionEvent extends TargetEvent {

    private final String name;

    public SessionEvent(ConnectionContext2 session) {
        // Leaves the name null.
        this(session, null);
    }

    public SessionEvent(ConnectionContext2 session, String name) {
        super(session);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void fire() {
        dispatch();
    }

    /**
     * Handlers must implement StatusEventHandler2, or this cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler2) handler).handle(this);
    }
}
