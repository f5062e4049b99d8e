package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Service event handler.
 */
public interface ServerRequestHandler extends Request.RequestHandler {

    /**
     * Handles service request.
     * @param request service request.
     * @param context event context.
     * @return true if the request was successfully handled, false otherwise.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    boolean handleServer(ServiceRequest2 request, EventContext context) throws Request.RequestException;
}
