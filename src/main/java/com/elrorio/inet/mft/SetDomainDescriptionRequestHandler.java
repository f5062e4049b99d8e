/*
 * Receives a SetDomainDescriptionRequest with its event context and may refuse it by throwing
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface SetDomainDescriptionRequestHandler extends Request.RequestHandler {
    void handleSetDomainDescriptionRequest(SetDomainDescriptionRequest request, EventContext context) throws Request.RequestException;
}
