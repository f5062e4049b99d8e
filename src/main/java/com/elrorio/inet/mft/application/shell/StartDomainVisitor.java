/*
 * Receives a ConnectCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface StartDomainVisitor {
    void onStartDomain(ConnectCommand command, CommandParser parser);
}
