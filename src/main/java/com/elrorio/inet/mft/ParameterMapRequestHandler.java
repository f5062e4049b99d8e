/*
 * Receives a ParameterMapRequest and may fill its map through addParameters.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ParameterMapRequestHandler extends Request.RequestHandler {
    void handle(ParameterMapRequest request, EventContext context) throws Request.RequestException;
}
