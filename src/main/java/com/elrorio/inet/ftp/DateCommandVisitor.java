/*
 * Callback type that receives a DateCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface DateCommandVisitor extends EventHandler {

    void visit(DateCommand dateCommand);
}
