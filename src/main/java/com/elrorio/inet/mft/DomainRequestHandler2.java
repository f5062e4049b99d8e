package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Domain request handler.
 */
public interface DomainRequestHandler2 extends Request.RequestHandler {

    /**
     * Handles domain request.
     * @param request domain request.
     * @param context event context.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    void handleDomain(DomainRequest3 request, EventContext context) throws Request.RequestException;
}
