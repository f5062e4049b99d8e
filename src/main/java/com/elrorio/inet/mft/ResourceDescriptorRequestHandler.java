/*
 * Receives a ResourceDescriptorRequest with the posting context; may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ResourceDescriptorRequestHandler extends Request.RequestHandler {
    void handle(ResourceDescriptorRequest request, EventContext context) throws Request.RequestException;
}
