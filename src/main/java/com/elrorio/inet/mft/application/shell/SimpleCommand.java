/*
 * A command with no arguments that dispatches itself to a ListCommandsVisitor's onListCommands.
 */
package com.elrorio.inet.mft.application.shell;

/**
 * Lists the shell's commands.
 */
public class SimpleCommand implements Command2<ListCommandsVisitor> {
    public void accept(ListCommandsVisitor visitor, CommandParser parser) {
        visitor.onListCommands(this, parser);
    }
}
