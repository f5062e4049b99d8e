/*
 * Receives each DomainCountRequest from its accept, along with the posting context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainCountRequestHandler extends Request.RequestHandler {
    void handleDomainCountRequest(DomainCountRequest request, EventContext context) throws Request.RequestException;
}
