/*
 * Callback that receives a DomainListRequest; it declares no checked exception, unlike several
 * sibling handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface DomainListRequestHandler extends Request.RequestHandler {
    void handleDomainListRequest(DomainListRequest request, EventContext context);
}
