package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Request;

/**
 * A service request.
 */
public abstract class ServiceRequest3<T extends ServiceDescriptor, H extends Request.RequestHandler> implements Request<H> {

    private final String name;
    private final T service;

    /**
     * Creates a service request with given name and descriptor.
     * @param name service name.
     * @param service service descriptor.
     */
    protected ServiceRequest3(String name, T service) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(service);
        this.service = service;
    }

    /**
     * Raises an error to indicate the request was not response to.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * @return name of the service.
     */
    public String getName() {
        return name;
    }

    /**
     * @return service descriptor.
     */
    public T getService() {
        return service;
    }
}
