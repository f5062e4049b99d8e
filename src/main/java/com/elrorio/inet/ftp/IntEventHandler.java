/*
 * Callback contract for receivers of OffsetEvent notifications through the event system.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface IntEventHandler extends EventHandler {

    void handle(OffsetEvent e);
}
