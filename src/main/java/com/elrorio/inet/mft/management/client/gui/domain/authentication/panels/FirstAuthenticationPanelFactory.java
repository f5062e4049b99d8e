/*
 * Through ServicePanelFactory, registers with the event context to answer requests for
 * AccountAuthenticationServiceDescriptor editors and to offer one among new authentication
 * services. Each request gets a fresh AccountAuthenticationPanel, which ignores the requested
 * name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class FirstAuthenticationPanelFactory extends ServicePanelFactory {

    public FirstAuthenticationPanelFactory(EventContext context) {
        super(context, AuthenticationServiceDescriptor.class, AccountAuthenticationServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        return new AccountAuthenticationPanel();
    }
}
