/*
 * Handler contract for PassThroughRequest2: it receives the request with its event context and may
 * throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ActionHandler extends Request.RequestHandler {
    void handlePassThroughRequest2(PassThroughRequest2 request, EventContext context) throws Request.RequestException;
}
