/*
 * Callback that PassThroughRequest.accept invokes; the request has no fields, so the handler
 * receives only the call and the context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface PassThroughRequestHandler
    extends Request.RequestHandler
{
    public void handlePassThroughRequest(PassThroughRequest request,
                                         EventContext context)
        throws Request.RequestException;
}
