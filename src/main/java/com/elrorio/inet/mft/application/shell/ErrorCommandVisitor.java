/*
 * Receives an ErrorCommand together with the parser that read it.
 */
package com.elrorio.inet.mft.application.shell;

public interface ErrorCommandVisitor {
    void onError(ErrorCommand command, CommandParser parser);
}
