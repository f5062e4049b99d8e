/*
 * Contract through which a StringCommand is delivered to its handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StringCommandVisitor extends EventHandler {

    void visit(StringCommand command);
}
