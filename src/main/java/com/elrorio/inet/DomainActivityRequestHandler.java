/*
 * Callback invoked by DomainActivityRequest.accept with the request and the context; it may throw
 * RequestException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainActivityRequestHandler extends Request.RequestHandler {
    void handle(DomainActivityRequest request, EventContext context) throws Request.RequestException;
}
