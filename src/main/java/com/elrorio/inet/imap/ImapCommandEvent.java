package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * Fired when a command is sent to the IMAP server.
 */
public class ImapCommandEvent extends EventObject {

    private final String command;

    /**
     * Holds the command text exactly as passed in, without parsing it.
     */
    public ImapCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
