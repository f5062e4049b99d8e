/*
 * Wraps one command line of a connection as a named event. The reported name is the whole command
 * text and the parameter string is always empty. accept delivers the event by casting the handler
 * to CommandEventListener.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.util.event.EventHandler;

/**
 * Tells a {@link CommandEventListener} about a command line of a session.
 */
public class CommandEvent extends NamedEvent2 {

    private final String command;

    public CommandEvent(ConnectionContext2 context, String command) {
        super(context);
        this.command = command;
    }

    @Override
    public String getName() {
        return command;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CommandEventListener) handler).onCommandEvent(this);
    }
}
