/*
 * An EventHandler whose single callback, handleBadSyntax, receives a NamedArgumentEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NamedArgumentEventHandler extends EventHandler {

    void handleBadSyntax(NamedArgumentEvent event);
}
