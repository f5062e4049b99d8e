/*
 * Receives a StartAllDomainsWithReportCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface FileVisitor {
    void onStartAllDomainsWithReport(StartAllDomainsWithReportCommand command, CommandParser parser);
}
