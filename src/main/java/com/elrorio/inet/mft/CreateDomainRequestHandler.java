/*
 * Callback that CreateDomainRequest.accept calls; any request exception it throws passes out
 * through accept.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface CreateDomainRequestHandler extends Request.RequestHandler {
    void handleCreateDomainRequest(CreateDomainRequest request, EventContext context) throws Request.RequestException;
}
