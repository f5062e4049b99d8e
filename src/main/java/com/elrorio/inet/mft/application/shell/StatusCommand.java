package com.elrorio.inet.mft.application.shell;

/**
 * Closes the connection and leaves the shell.
 */
public class StatusCommand implements Command2<ExitCommandVisitor> {
    /**
     * Takes no arguments and only dispatches to onExit.
     */
    public void accept(ExitCommandVisitor visitor, CommandParser parser) {
        visitor.onExit(this, parser);
    }
}
