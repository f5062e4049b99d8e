/*
 * An EventHandler whose single callback, handleEvent, receives an OffsetCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface OffsetEventHandler extends EventHandler {

    void handleEvent(OffsetCommand event);
}
