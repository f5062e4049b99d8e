/*
 * Carries a required descriptor to the handlers and keeps one panel back. resolve runs
 * iterateHandlers, and the accept hook passes the request to each ResourceEditPanelListener.
 * Handlers whose kind matches the descriptor answer through setPanel, and resolve then asserts
 * that some handler did.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/** Asks the resource panel providers for the panel that edits a resource. */
public class ResourceEditPanelRequest extends AbstractEvent {

    private final ResourceDescriptor descriptor;
    /**
     * Stays null until a handler calls setPanel.
     */
    private ResourceDescriptorPanel result;

    public ResourceEditPanelRequest(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public ResourceDescriptorPanel getPanel() {
        return result;
    }

    public void setPanel(ResourceDescriptorPanel result) {
        Assert.notNull(result);
        this.result = result;
        // Marking the request handled is what lets assertHandled in resolve pass. A second
        // setPanel call overwrites the first panel.
        setHandled();
    }

    public ResourceEditPanelRequest resolve() {
        iterateHandlers();
        // Runs only after every handler has had its turn, so a descriptor that no handler
        // recognises fails here rather than returning null.
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResourceEditPanelListener) handler).onEditPanelRequested(this);
    }
}
