/*
 * Declares the single callback for a NonNegativeIntRequest, which receives the dispatch context
 * and may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface StatusRequestHandler extends Request.RequestHandler
{
    void handleNonNegativeIntRequest(NonNegativeIntRequest request, EventContext context)
            throws Request.RequestException;
}
