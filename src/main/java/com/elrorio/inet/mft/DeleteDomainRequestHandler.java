/*
 * Callback interface for DeleteDomainRequest: an implementer receives the request together with
 * the context it was posted in.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DeleteDomainRequestHandler extends Request.RequestHandler {
    void handleDeleteDomainRequest(DeleteDomainRequest request, EventContext context) throws Request.RequestException;
}
