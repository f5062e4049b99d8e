/*
 * Receives a SimpleCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface ListCommandsVisitor {
    void onListCommands(SimpleCommand command, CommandParser parser);
}
