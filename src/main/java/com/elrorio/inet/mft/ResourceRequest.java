/*
 * Asks for a single ResourceDescriptor by name. The name is fixed at construction, and accept
 * passes the request to ConnectionRequestHandler3.handle and returns true. The handler may store a
 * result with setResource, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceRequest
    implements Request<ConnectionRequestHandler3>
{
    private final String             name;
    /**
     * Null until setResource is called, so getResource can return null after dispatch if no
     * handler filled it.
     */
    private       ResourceDescriptor resource;

    public ResourceRequest(String name)
    {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean accept(ConnectionRequestHandler3 requestHandler,
                          EventContext eventContext)
        throws RequestException
    {
        requestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled()
        throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public String getName()
    {
        return name;
    }

    public ResourceDescriptor getResource()
    {
        return resource;
    }

    public void setResource(ResourceDescriptor resource)
    {
        Assert.notNull(resource);
        this.resource = resource;
    }
}
