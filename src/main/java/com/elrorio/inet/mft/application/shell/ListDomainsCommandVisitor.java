/*
 * Receives a ListDomainsCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface ListDomainsCommandVisitor {
    void onListDomains(ListDomainsCommand command, CommandParser parser);
}
