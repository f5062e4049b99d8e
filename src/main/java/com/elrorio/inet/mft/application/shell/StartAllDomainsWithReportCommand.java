package com.elrorio.inet.mft.application.shell;

/**
 * Starts all domains and reports when done.
 */
public class StartAllDomainsWithReportCommand implements ShellCommand<FileVisitor> {
    /**
     * Takes no arguments and only dispatches to onStartAllDomainsWithReport.
     */
    public void accept(FileVisitor visitor, CommandParser parser) {
        visitor.onStartAllDomainsWithReport(this, parser);
    }
}
