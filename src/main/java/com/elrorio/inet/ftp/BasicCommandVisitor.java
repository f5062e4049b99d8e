/*
 * Contract through which a BasicCommand is delivered to the handler that processes it.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface BasicCommandVisitor extends EventHandler {

    void visit(BasicCommand command);
}
