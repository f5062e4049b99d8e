/*
 * Handler for NamedRequest2, given the event context and allowed to throw RequestException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface NamedRequestHandler extends Request.RequestHandler {

    void handle(NamedRequest2 namedRequest, EventContext ec) throws Request.RequestException;
}
