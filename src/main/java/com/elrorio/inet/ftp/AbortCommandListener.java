/*
 * Handlers that receive each AbortCommand through visit, called from its accept.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface AbortCommandListener extends EventHandler {

    void visit(AbortCommand event);
}
