/*
 * A command with no arguments that dispatches itself to a StartAllDomainsVisitor's
 * onStartAllDomains.
 */
package com.elrorio.inet.mft.application.shell;

/**
 * Starts all domains.
 */
public class VersionCommand implements Command2<StartAllDomainsVisitor> {
    public void accept(StartAllDomainsVisitor visitor, CommandParser parser) {
        visitor.onStartAllDomains(this, parser);
    }
}
