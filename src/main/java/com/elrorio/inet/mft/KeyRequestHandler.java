package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Key request handler.
 */
public interface KeyRequestHandler extends Request.RequestHandler {

    /**
     * Handles key request.
     * @param request key request.
     * @param context event context.
     */
    void handleKey(ManagerConnectionsRequest2 request, EventContext context);
}
