/*
 * Handler contract whose single method takes a DomainServiceDescriptorRequest with its event
 * context and returns a boolean.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface BooleanRequestHandler extends Request.RequestHandler {
    boolean handleStartService(DomainServiceDescriptorRequest descriptorRequest, EventContext context) throws Request.RequestException;
}
