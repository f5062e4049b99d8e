/*
 * Receives DomainRequest4, which Domain.start posts to the server context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceRequestHandler3 extends Request.RequestHandler {
    void handleDomainStart(DomainRequest4 request, EventContext context) throws Request.RequestException;
}
