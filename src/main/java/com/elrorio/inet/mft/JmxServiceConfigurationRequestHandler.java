/*
 * Called by JmxServiceConfigurationRequest.accept with the request and its context; may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface JmxServiceConfigurationRequestHandler extends Request.RequestHandler {
    void handle(JmxServiceConfigurationRequest request, EventContext context) throws Request.RequestException;
}
