/*
 * Request and response event that asks for one ServiceDescriptorEditor for a named
 * ServiceDescriptor. dispatch offers the event to each handler through accept, which casts it to
 * DescriptorRequestListener. A handler answers by calling setResponse, which stores the editor and
 * marks the event handled. dispatch then calls assertHandled and returns this, so callers can read
 * getResponse.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceRequestEvent extends AbstractEvent {


    private final String name;
    private final ServiceDescriptor serviceDescriptor;
    /**
     * Null until a handler calls setResponse; a later call overwrites the earlier one.
     */
    private ServiceDescriptorEditor response;


    public ServiceRequestEvent(EventContext eventContext, String name, ServiceDescriptor serviceDescriptor) {
        super(eventContext);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }


    public String getName() {
        return name;
    }


    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }


    public ServiceDescriptorEditor getResponse() {
        return response;
    }


    public void setResponse(ServiceDescriptorEditor response) {
        Assert.notNull(response);
        // Null is rejected, so a handled event always carries an editor.
        this.response = response;
        setHandled();
    }


    /**
     * Handlers run first; the handled check comes only after all of them have had the event.
     */
    public ServiceRequestEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler eventHandler) {
        ((DescriptorRequestListener)eventHandler).onServicePanelRequest(this);
    }
}
