/*
 * Receives a NamedCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface DomainStatisticsCommandVisitor {
    void onDomainStatistics(NamedCommand command, CommandParser parser);
}
