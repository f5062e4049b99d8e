package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when a command is sent to the POP server.
 */
public class PopCommandEvent extends EventObject {

    private final String command;

    public PopCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    /**
     * Answers the command text exactly as given to the constructor.
     */
    public String getCommand() {
        return command;
    }
}
