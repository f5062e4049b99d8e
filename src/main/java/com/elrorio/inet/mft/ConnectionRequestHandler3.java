/*
 * Handles a ResourceRequest with its event context, and may fail with a request exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectionRequestHandler3 extends Request.RequestHandler {
    void handle(ResourceRequest request, EventContext context) throws Request.RequestException;
}
