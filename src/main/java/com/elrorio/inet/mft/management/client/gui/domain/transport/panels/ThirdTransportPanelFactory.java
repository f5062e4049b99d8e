/*
 * Supplies HTTP settings panels and settings rows to the transport screens over an event context,
 * in the same shape as the SFTP factory but with no key check and no error capture. The
 * constructor binds this object to panel, settings and class requests. Each handler acts only on
 * an HttpServiceDescriptor, or on a request for exactly the TransportServiceDescriptor class, and
 * otherwise leaves the event alone.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.management.client.gui.domain.transport.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ClassRequestEvent;
import com.elrorio.inet.mft.management.client.gui.requests.DescriptorRequestListener;
import com.elrorio.inet.mft.management.client.gui.requests.PanelClassRequestHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServiceRequestEvent;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ThirdTransportPanelFactory
        implements DescriptorRequestListener, TransportEventHandler, PanelClassRequestHandler {

    private final EventContext eventContext;

    public ThirdTransportPanelFactory(EventContext context) {
        super();
        // A null context is rejected before binding, since every panel and row built here receives
        // it.
        Assert.notNull(context);
        eventContext = context;
        eventContext.bind(ServiceRequestEvent.class,
                this);
        eventContext.bind(ServiceEvent.class,
                this);
        eventContext.bind(ClassRequestEvent.class,
                this);
    }

    public void onServicePanelRequest(ServiceRequestEvent event) {
        ServiceDescriptor descriptor = event.getServiceDescriptor();

        // Any other descriptor type gets no response from this factory.
        if (descriptor instanceof HttpServiceDescriptor) {
            event.setResponse(new HttpServicePanel(eventContext,
                    (HttpServiceDescriptor) descriptor));
        }
    }

    public void handleResult(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();

        if (descriptor instanceof HttpServiceDescriptor) {
            // The settings row receives the context as well, unlike the SFTP factory's
            // SftpServiceInfo.
            event.setSettings(new HttpServiceRow(eventContext,
                    (HttpServiceDescriptor) descriptor));
        }
    }

    public void onPanelClassRequest(ClassRequestEvent event) {
        Class type = event.getType();

        // This is an exact Class match, so a request for a subtype of TransportServiceDescriptor
        // gets no handler here.
        if (TransportServiceDescriptor.class.equals(type)) {
            event.addHandler(new HttpServicePanel(eventContext));
        }
    }
}
