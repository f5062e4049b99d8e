/*
 * Receives a StatusCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface ExitCommandVisitor {
    void onExit(StatusCommand command, CommandParser parser);
}
