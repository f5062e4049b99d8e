/*
 * Pairs the LogServiceDescriptor base type with the FileLogServiceDescriptor subtype through the
 * ServicePanelFactory constructor, and builds the editor for that pairing. createPanel returns a
 * new FileLogServicePanel on every call.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class FirstLoggingPanelFactory extends ServicePanelFactory {

    public FirstLoggingPanelFactory(EventContext context) {
        super(context, LogServiceDescriptor.class, FileLogServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        // The name argument is ignored, and the panel gets only the inherited event context.
        return new FileLogServicePanel(context);
    }
}
