/*
 * An EventHandler whose single callback, handleNoParameterRequest, receives a NoParameterRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NoParameterRequestHandler extends EventHandler {

    void handleNoParameterRequest(NoParameterRequest event);
}
