/*
 * Receives a VersionCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface StartAllDomainsVisitor {
    void onStartAllDomains(VersionCommand command, CommandParser parser);
}
