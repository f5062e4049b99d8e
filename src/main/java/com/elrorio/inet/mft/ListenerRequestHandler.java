package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Listener request handler.
 */
public interface ListenerRequestHandler extends Request.RequestHandler {

    /**
     * Handles listener configuration request.
     * @param request listener configuration request.
     * @param context event context.
     */
    void handleListener(WebConfigurationRequest request, EventContext context);
}
