/*
 * Carries a name and a ServiceDescriptor, both passed through Assert.notNull into final fields, to
 * ServiceDescriptorRequestHandler.handleRemoveService. accept returns the handler's boolean as is
 * rather than a constant, and onNotHandled throws RequestNotHandledException. The domain is given
 * as a plain name string, not as a Domain object as in DomainServiceDescriptorRequest.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the service managers to remove the service of a domain (by the domain's name) that a descriptor describes.
 */
public class ServiceDescriptorRequest4 implements Request<ServiceDescriptorRequestHandler> {

    private final String name;
    private final ServiceDescriptor descriptor;

    public ServiceDescriptorRequest4(String name, ServiceDescriptor descriptor) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        return name;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean accept(ServiceDescriptorRequestHandler handler, EventContext context) throws RequestException {
        return handler.handleRemoveService(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
