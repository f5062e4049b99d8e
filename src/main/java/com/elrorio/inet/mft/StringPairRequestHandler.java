/*
 * Declares the single callback that StringPairRequest2.accept invokes with the request and the
 * dispatch context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StringPairRequestHandler extends Request.RequestHandler
{
    void handle(StringPairRequest2 request,EventContext context)
            throws Request.RequestException;
}
