/*
 * Callback type that receives a NoopCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ObjectCommandVisitor extends EventHandler {

    void visit(NoopCommand noopCommand);
}
