/*
 * An EventHandler whose single callback, onEvent, receives a PathArgumentRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface PathArgumentRequestHandler extends EventHandler {

    void onEvent(PathArgumentRequest event);
}
