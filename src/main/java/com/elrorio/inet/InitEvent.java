package com.elrorio.inet;

/**
 * The first message of a protocol came in on a connection; reaches the handlers of {@link IncomingCommandEvent}.
 */
public class InitEvent extends IncomingCommandEvent {

    public InitEvent(ConnectionContext2 connectionContext, NamedEvent2 message) {
        // No state of its own; it is dispatched as an IncomingCommandEvent.
        super(connectionContext, message);
    }
}
