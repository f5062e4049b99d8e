/*
 * Callback that receives a ServiceDescriptorRequest with its event context and may throw
 * RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ConnectRequestHandler extends Request.RequestHandler {
    void handleServiceDescriptorRequest(ServiceDescriptorRequest request, EventContext context) throws Request.RequestException;
}
