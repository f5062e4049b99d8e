/*
 * Receives NamedLongRequest from its accept, along with the posting EventContext.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NamedLongRequestHandler extends Request.RequestHandler {
    void handle(NamedLongRequest request, EventContext context) throws Request.RequestException;
}
