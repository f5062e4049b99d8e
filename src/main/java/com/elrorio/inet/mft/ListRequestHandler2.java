/*
 * Declares the single callback for a StringPairRequest, which receives the dispatch context and
 * may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ListRequestHandler2 extends Request.RequestHandler
{
    void handleStringPairRequest(StringPairRequest request, EventContext context)
            throws Request.RequestException;
}
