/*
 * Supplies the WebDAV parts of the transport table. On construction it binds itself to the context
 * for ServiceRequestEvent, ServiceEvent and ClassRequestEvent. It then answers only for a
 * WebDavServiceDescriptor or, for the Add dialog, the exact TransportServiceDescriptor class.
 * Unlike the FTP and AFTP factories it reads no key aliases; its editors and row view are built
 * from the context and descriptor alone.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.DescriptorRequestListener;
import com.elrorio.inet.mft.management.client.gui.requests.PanelClassRequestHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceRequestEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class FourthTransportPanelFactory implements DescriptorRequestListener, TransportEventHandler, PanelClassRequestHandler {

    private final EventContext context;
    public static int instanceCount;

    public FourthTransportPanelFactory(EventContext context) {
        // A null context fails here, before any binding is made.
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceRequestEvent.class, this);
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(ClassRequestEvent.class, this);
    }

    public void onServicePanelRequest(ServiceRequestEvent requestEvent) {
        ServiceDescriptor descriptor = requestEvent.getServiceDescriptor();
        if (descriptor instanceof WebDavServiceDescriptor) {
            requestEvent.setResponse(new WebDavServicePanel(context, (WebDavServiceDescriptor) descriptor));
        }
    }

    public void handleResult(ServiceEvent serviceEvent) {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptor instanceof WebDavServiceDescriptor) {
            // The row view also receives the context; setSettings marks the event handled for
            // ServiceEvent.dispatch.
            serviceEvent.setSettings(new WebDavServiceInfo(context, (WebDavServiceDescriptor) descriptor));
        }
    }

    public void onPanelClassRequest(ClassRequestEvent classRequest) {
        Class type = classRequest.getType();
        // Only the exact class matches; a fresh editor with no descriptor is added for each
        // request.
        if (TransportServiceDescriptor.class.equals(type)) {
            classRequest.addHandler(new WebDavServicePanel(context));
        }
    }
}
