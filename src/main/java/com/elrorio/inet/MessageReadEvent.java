package com.elrorio.inet;

/**
 * A message came in on a connection; reaches the handlers of {@link IncomingCommandEvent}.
 */
public class MessageReadEvent extends IncomingCommandEvent {

    /**
     * Adds nothing; it is dispatched as IncomingCommandEvent and reaches those handlers.
     */
    public MessageReadEvent(ConnectionContext2 connectionContext, NamedEvent2 message) {
        super(connectionContext, message);
    }
}
