/*
 * Handler that a ServiceRequestEvent reaches; the transport panel factories answer it with a
 * settings panel.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface DescriptorRequestListener extends EventHandler {

    void onServicePanelRequest(ServiceRequestEvent event);
}
