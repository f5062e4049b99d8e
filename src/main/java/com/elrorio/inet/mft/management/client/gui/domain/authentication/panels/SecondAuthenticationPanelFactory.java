/*
 * Pairs the AuthenticationServiceDescriptor base type with the
 * CustomAuthenticationServiceDescriptor subtype through the ServicePanelFactory constructor, and
 * builds the editor for that pairing. Each createPanel call makes a new CustomAuthenticationPanel
 * from the inherited event context and the name it was given.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class SecondAuthenticationPanelFactory extends ServicePanelFactory {

    public SecondAuthenticationPanelFactory(EventContext context) {
        super(context, AuthenticationServiceDescriptor.class, CustomAuthenticationServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        // The name is passed on to the panel, so each editor is built for the service it was asked
        // for.
        return new CustomAuthenticationPanel(context, name);
    }
}
