/*
 * Handler contract that receives an ActionRequest with its EventContext and may throw
 * Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ActionRequestHandler extends Request.RequestHandler {
    void handle(ActionRequest request, EventContext context) throws Request.RequestException;
}
