/*
 * Declares the single callback that ConfigurationRequest.accept invokes with the request and the
 * dispatch context.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConfigurationRequestHandler2 extends Request.RequestHandler
{
    void handle(ConfigurationRequest request, EventContext context)
            throws Request.RequestException;
}
