/*
 * An EventHandler whose single callback, visit, receives a PlainCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NoArgHandler extends EventHandler {

    void visit(PlainCommand event);
}
