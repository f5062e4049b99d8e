/*
 * Callback interface whose single method receives a PathRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface PropertyEventHandler extends EventHandler {

    void handle(PathRequest pathRequest);
}
