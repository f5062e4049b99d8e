/*
 * Gives the base ServicePanelFactory the event context, AuthenticationServiceDescriptor and the
 * PAM descriptor class. Its createPanel hook returns a new PAM authentication panel for a name,
 * built on the inherited context.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Hands the admin client the editor of the PAM authentication service.
 */
public class PamAuthenticationPanelFactory extends ServicePanelFactory {

    public PamAuthenticationPanelFactory(EventContext context) {
        super(context, AuthenticationServiceDescriptor.class, PamAuthenticationServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        return new PamAuthenticationServicePanel(context, name);
    }
}
