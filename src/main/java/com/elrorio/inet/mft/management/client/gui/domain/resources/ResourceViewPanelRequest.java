/*
 * Carries a required descriptor to the handlers and keeps back the one table row they answer with.
 * resolve runs iterateHandlers, and the accept hook passes the request to each
 * ResourceViewPanelListener. A matching handler calls setInfo, and resolve then asserts that one
 * did.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/** Asks the resource panel providers how a resource shows in the resources table. */
public class ResourceViewPanelRequest extends AbstractEvent {

    private final ResourceDescriptor descriptor;
    /**
     * Stays null until a handler calls setInfo.
     */
    private ResourceInfo result;

    public ResourceViewPanelRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceInfo getInfo() {
        return result;
    }

    public void setInfo(ResourceInfo result) {
        Assert.notNull(result);
        this.result = result;
        // Marking the request handled lets assertHandled in resolve pass. A later setInfo call
        // replaces the earlier row.
        setHandled();
    }

    public ResourceViewPanelRequest resolve() {
        iterateHandlers();
        // Checked after all handlers have run, so a descriptor of an unknown kind fails here
        // rather than leaving getInfo null.
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResourceViewPanelListener) handler).onViewPanelRequested(this);
    }
}
