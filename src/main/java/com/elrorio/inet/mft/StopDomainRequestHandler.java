/*
 * Callback for StopDomainRequest; unlike the start handler it declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StopDomainRequestHandler extends Request.RequestHandler {
    void handleStopDomainRequest(StopDomainRequest request, EventContext context);
}
