/*
 * Event that collects the resource descriptors of one domain from a ResourceListRequestHandler.
 * The handler answers through setDescriptors, which rejects null and marks the event handled;
 * execute runs the handlers, calls assertHandled, and returns the request for chaining.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/** Asks the resources panel of a domain for the resources it shows. */
public class ResourceListRequest extends AbstractEvent {

    private final String domainName;
    private ResourceDescriptor[] resources;

    public ResourceListRequest(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public ResourceDescriptor[] getResources() {
        return resources;
    }

    /**
     * Maps each descriptor to its name in the same order, so two descriptors give a two-element
     * array; resources must be set first, or resources.length throws NullPointerException.
     */
    public String[] getNames() {
        String[] names = new String[resources.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = resources[i].getName();
        }
        return names;
    }

    public void setDescriptors(ResourceDescriptor[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
        setHandled();
    }

    public ResourceListRequest execute() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResourceListRequestHandler) handler).handleRequest(this);
    }
}
