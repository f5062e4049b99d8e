/*
 * Callback interface whose single method receives a NoOperationRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ExchangeEventHandler extends EventHandler {

    void handle(NoOperationRequest noOperationRequest);
}
