package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when a line is sent to the SMTP server.
 */
public class CommandEvent extends EventObject {

    private final String command;

    /**
     * EventObject rejects a null source; the command itself is not checked.
     */
    public CommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
