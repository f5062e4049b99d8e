/*
 * Handler contract that receives a ClassRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ActionEventHandler extends Request.RequestHandler {
    void handleClassRequest(ClassRequest request, EventContext context) throws Request.RequestException;
}
