package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Proxy request handler.
 */
public interface ProxyRequestHandler extends Request.RequestHandler {

    /**
     * Handles proxy request.
     * @param request proxy request.
     * @param context event context.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    void handleProxy(NameRequest request, EventContext context) throws Request.RequestException;
}
