/*
 * Callback whose handle method receives a TokenRequest and its context; it may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TaskRequestHandler extends Request.RequestHandler {
    void handle(TokenRequest request, EventContext context) throws Request.RequestException;
}
