/*
 * Callback type that receives a decoded PathCommand2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ArgCommandVisitor extends EventHandler {

    void visit(PathCommand2 arg2);
}
