/*
 * Callback through which a StartDomainRequest reaches its handler, along with the context; it may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StartDomainRequestHandler extends Request.RequestHandler {
    void handleStartDomainRequest(StartDomainRequest request, EventContext context) throws Request.RequestException;
}
