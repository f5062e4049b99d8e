/*
 * Receives a StartNamedDomainCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface StartNamedDomainVisitor {
    void onStartNamedDomain(StartNamedDomainCommand command, CommandParser parser);
}
