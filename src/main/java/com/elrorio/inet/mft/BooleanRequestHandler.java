package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface BooleanRequestHandler extends Request.RequestHandler {
    boolean handleDescriptor(DomainServiceDescriptorRequest descriptorRequest, EventContext context) throws Request.RequestException;
}
