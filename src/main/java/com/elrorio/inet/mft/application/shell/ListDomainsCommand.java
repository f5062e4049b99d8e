/*
 * A command with no arguments that dispatches itself to onListDomains, passing the parser along.
 */
package com.elrorio.inet.mft.application.shell;

/**
 * Lists the server's domains.
 */
public class ListDomainsCommand implements ShellCommand<ListDomainsCommandVisitor> {
    public void accept(ListDomainsCommandVisitor visitor, CommandParser parser) {
        visitor.onListDomains(this, parser);
    }
}
