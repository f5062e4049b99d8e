/*
 * Contract through which a SimpleCommand is delivered to its handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface SimpleCommandVisitor extends EventHandler {

    void visit(SimpleCommand command);
}
