/*
 * Callback for NameResourceRequest, given the request and the EventContext; may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NameResourceRequestHandler extends Request.RequestHandler {
    void onResourceUpdate(NameResourceRequest request, EventContext context) throws Request.RequestException;
}
