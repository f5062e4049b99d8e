/*
 * Pairs the LogServiceDescriptor base type with the DBLogServiceDescriptor subtype through the
 * ServicePanelFactory constructor, and builds the editor for that pairing. createPanel returns a
 * new DbLogServicePanel on every call.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class SecondLoggingPanelFactory extends ServicePanelFactory {

    public SecondLoggingPanelFactory(EventContext context) {
        super(context, LogServiceDescriptor.class, DBLogServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        // The name argument is ignored, and the panel gets only the inherited event context.
        return new DbLogServicePanel(context);
    }
}
