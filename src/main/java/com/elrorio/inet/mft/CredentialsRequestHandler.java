package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Credentials request handler.
 */
public interface CredentialsRequestHandler extends Request.RequestHandler {

    /**
     * Handles credentials request.
     * @param request credentials request.
     * @param context event context.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    void handleCredentials(CredentialsRequest request, EventContext context) throws Request.RequestException;
}
