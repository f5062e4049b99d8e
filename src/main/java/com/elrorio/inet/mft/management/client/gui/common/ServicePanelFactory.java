package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.DescriptorRequestListener;
import com.elrorio.inet.mft.management.client.gui.requests.PanelClassRequestHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceRequestEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Hands the admin client the editor panel of one kind of service: for a service of its descriptor
 * type (ServiceRequestEvent), and among the new services of its service group (ClassRequestEvent).
 */
public abstract class ServicePanelFactory implements DescriptorRequestListener, PanelClassRequestHandler {

    protected final EventContext context;
    private final Class serviceGroup;
    private final Class descriptorType;

    protected ServicePanelFactory(EventContext context, Class serviceGroup, Class descriptorType) {
        Assert.notNull(context);
        this.context = context;
        this.serviceGroup = serviceGroup;
        this.descriptorType = descriptorType;
        // Creating a factory is enough to register it: it binds to both request kinds in its
        // constructor.
        context.bind(ServiceRequestEvent.class, this);
        context.bind(ClassRequestEvent.class, this);
    }

    /** A new editor panel; name is the name the request carries (the domain's). */
    protected abstract ServiceDescriptorEditor createPanel(String name);

    public void onServicePanelRequest(ServiceRequestEvent event) {
        ServiceDescriptor descriptor = event.getServiceDescriptor();
        // A null descriptor is never an instance, so it is ignored, as are other types; no
        // response is set then.
        if (descriptorType.isInstance(descriptor)) {
            ServiceDescriptorEditor panel = createPanel(event.getName());
            panel.setDescriptor(descriptor);
            event.setResponse(panel);
        }
    }

    public void onPanelClassRequest(ClassRequestEvent event) {
        // An exact class match: a subclass of the group does not match, and a null type matches
        // nothing.
        if (serviceGroup.equals(event.getType())) {
            // Each request gets a fresh panel, so panels are never shared between requests.
            event.addHandler(createPanel(event.getName()));
        }
    }
}
