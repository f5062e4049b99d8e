/*
 * Through ServicePanelFactory, registers with the event context to answer requests for
 * DBAuthenticationServiceDescriptor editors and to offer one among new authentication services.
 * Each request gets a fresh DbAuthPanel bound to the context and the requested name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class FourthAuthenticationPanelFactory extends ServicePanelFactory {

    public FourthAuthenticationPanelFactory(EventContext context) {
        super(context, AuthenticationServiceDescriptor.class, DBAuthenticationServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        return new DbAuthPanel(context, name);
    }
}
