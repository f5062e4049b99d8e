/*
 * Handlers that receive each BareCommand event through the visit method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface BareHandler extends EventHandler {

    void visit(BareCommand event);
}
