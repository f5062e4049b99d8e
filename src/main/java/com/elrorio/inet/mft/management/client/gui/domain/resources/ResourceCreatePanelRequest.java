/*
 * Collects creation panels from the event's handlers. resolve runs iterateHandlers, and the accept
 * hook casts each handler to ResourceCreatePanelListener and passes it the request. Each handler
 * may add panels through setPanel, and getPanels then copies them into an array in the order they
 * were added.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/** Gathers from every resource panel provider a panel that makes a new resource of its kind. */
public class ResourceCreatePanelRequest extends AbstractEvent {

    private final List<ResourceDescriptorPanel> panels = new ArrayList<>();

    public ResourceCreatePanelRequest(EventContext context) {
        super(context);
    }

    public void setPanel(ResourceDescriptorPanel panel) {
        // A null panel is refused here, so the list holds only panels that handlers supplied.
        Assert.notNull(panel);
        panels.add(panel);
    }

    public ResourceDescriptorPanel[] getPanels() {
        return panels.toArray(new ResourceDescriptorPanel[panels.size()]);
    }

    /**
     * No handled check follows, unlike the edit and view requests, so a run where no handler adds
     * a panel simply yields an empty array.
     */
    public ResourceCreatePanelRequest resolve() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResourceCreatePanelListener) handler).onCreatePanelRequested(this);
    }
}
