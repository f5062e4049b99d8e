package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Archive request handler.
 */
public interface ArchiveRequestHandler extends Request.RequestHandler {

    /**
     * Handles archive command.
     * @param request archive command.
     * @param context event context.
     */
    void handleArchive(StringArrayRequest2 request, EventContext context);
}
