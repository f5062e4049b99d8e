package com.elrorio.inet;

/**
 * A command came in on a connection and is about to run; reaches the handlers of {@link IncomingCommandEvent}.
 */
public class CommandExecution extends IncomingCommandEvent {

    /**
     * Adds no state; it differs from IncomingCommandEvent only by its class.
     */
    public CommandExecution(ConnectionContext2 context, NamedEvent2 command) {
        super(context, command);
    }
}
