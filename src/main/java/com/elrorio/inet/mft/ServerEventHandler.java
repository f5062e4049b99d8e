/*
 * Event handler contract whose single method, handleServer, receives a StringEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ServerEventHandler extends EventHandler {
    void handleServer(StringEvent serverEvent);
}
