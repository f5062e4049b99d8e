package com.elrorio.inet;

/**
 * Tells the handlers of a session that it began, with a name.
 */
public class NamedSessionEvent extends SessionEvent {

    public NamedSessionEvent(ConnectionContext2 session, String name) {
        // The name goes to SessionEvent unchanged; this class adds no state.
        super(session, name);
    }
}
