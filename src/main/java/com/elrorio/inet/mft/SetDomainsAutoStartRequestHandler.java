package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Auto-start domains request handler.
 */
public interface SetDomainsAutoStartRequestHandler extends Request.RequestHandler {

    /**
     * Handles auto-start domains request.
     * @param request auto-start domains request.
     * @param context event context.
     */
    void handleSetDomainsAutoStart(SetDomainsAutoStartRequest request, EventContext context);
}
