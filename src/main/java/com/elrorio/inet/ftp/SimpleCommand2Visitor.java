/*
 * Callback interface that receives SimpleCommand2 values through visit.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface SimpleCommand2Visitor extends EventHandler {

    void visit(SimpleCommand2 event);
}
