/*
 * Through ServicePanelFactory, registers with the event context to answer requests for
 * LDAPAccessAuthenticationServiceDescriptor editors and to offer one among new authentication
 * services. Each request gets a fresh LdapAccessPanel bound to the context and the requested name.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class FifthAuthenticationPanelFactory extends ServicePanelFactory {

    public FifthAuthenticationPanelFactory(EventContext context) {
        super(context, AuthenticationServiceDescriptor.class, LDAPAccessAuthenticationServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        return new LdapAccessPanel(context, name);
    }
}
