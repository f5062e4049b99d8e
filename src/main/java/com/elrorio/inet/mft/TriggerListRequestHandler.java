/*
 * Declares the single callback that TriggerListRequest.accept invokes with the request and the
 * dispatch context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TriggerListRequestHandler extends Request.RequestHandler
{
    void handle(TriggerListRequest request,EventContext context)
            throws Request.RequestException;
}
