/*
 * Receives a generic Command together with the CommandParser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface CommandVisitor {
    void onCommandEvent(Command command, CommandParser parser);
}
