/*
 * Callback type that receives a TextCommand2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TextCommandVisitor extends EventHandler {

    void visit(TextCommand2 text2);
}
