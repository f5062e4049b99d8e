/*
 * Carries a Domain and a ServiceDescriptor, both passed through Assert.notNull into final fields,
 * to a BooleanRequestHandler's handleStartService. Unlike requests whose accept returns a
 * constant, this one hands back the handler's own answer. onNotHandled throws
 * RequestNotHandledException carrying this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the service managers to start the service of a domain that a descriptor describes.
 */
public class DomainServiceDescriptorRequest implements Request<BooleanRequestHandler> {

    private final Domain domain;
    private final ServiceDescriptor descriptor;

    public DomainServiceDescriptorRequest(Domain domain, ServiceDescriptor descriptor) {
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean accept(BooleanRequestHandler handler, EventContext context) throws RequestException {
        // Returns whatever handleStartService returns, so the handler, not this class, decides the
        // boolean.
        return handler.handleStartService(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
