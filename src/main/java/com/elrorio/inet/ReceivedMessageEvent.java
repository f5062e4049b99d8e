package com.elrorio.inet;

/**
 * A message came in on a connection; reaches the handlers of {@link IncomingCommandEvent}.
 */
public class ReceivedMessageEvent extends IncomingCommandEvent {

    /**
     * Adds nothing to IncomingCommandEvent; only the type tells this event apart.
     */
    public ReceivedMessageEvent(ConnectionContext2 connectionContext, NamedEvent2 message) {
        super(connectionContext, message);
    }
}
