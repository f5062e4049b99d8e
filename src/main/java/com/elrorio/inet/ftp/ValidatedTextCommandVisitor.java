/*
 * Contract through which a ValidatedTextCommand is delivered to its handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ValidatedTextCommandVisitor extends EventHandler {

    void visit(ValidatedTextCommand command);
}
