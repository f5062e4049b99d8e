/*
 * Declares the single callback that AccountTemplateRequest2.accept invokes with the request and
 * the dispatch context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface AccountTemplateRequestHandler extends Request.RequestHandler
{
    void handle(AccountTemplateRequest2 request,EventContext context)
            throws Request.RequestException;
}
