/*
 * Callback contract for receivers of NamedArgumentEvent notifications through the event system.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ListEventHandler2 extends EventHandler {

    void handle(NamedArgumentEvent e);
}
