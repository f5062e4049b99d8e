/*
 * Callback type that receives a ModeCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface CommandVisitor extends EventHandler {

    void visit(ModeCommand command);
}
