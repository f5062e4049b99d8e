package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

/** A panel that edits the descriptor of a resource of the kinds it supports. */
public interface ResourceDescriptorPanel extends Verifiable {

    boolean supports(ResourceDescriptor descriptor);

    ResourceDescriptor getSelectedDescriptor();

    void setDescriptor(ResourceDescriptor descriptor);
}
