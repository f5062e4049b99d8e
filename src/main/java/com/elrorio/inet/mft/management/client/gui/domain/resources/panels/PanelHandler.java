package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.util.resources.ResourceDescriptor;

/** What the AFTP reverse proxy panel hands on: building, showing and testing its descriptor. */
public interface PanelHandler {

    ResourceDescriptor createDescriptor(AftpReverseProxyPanel2 source);

    void populate(AftpReverseProxyPanel2 target, ResourceDescriptor descriptor);

    void submit(AftpReverseProxyPanel2 source);
}
