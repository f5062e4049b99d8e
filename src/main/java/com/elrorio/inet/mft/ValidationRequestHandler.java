/*
 * Declares a single callback that takes a ServiceDescriptorRequest2 and the dispatch context,
 * returns a boolean, and may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ValidationRequestHandler extends Request.RequestHandler
{
    boolean handle(ServiceDescriptorRequest2 request, EventContext context)
            throws Request.RequestException;
}
