/*
 * Answers ServiceDescriptorRequest4 with a boolean, which its accept returns unchanged.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ServiceDescriptorRequestHandler extends Request.RequestHandler {
    boolean handleRemoveService(ServiceDescriptorRequest4 request, EventContext context) throws Request.RequestException;
}
