/*
 * Pairs the AuthenticationServiceDescriptor base type with the LDAPAuthenticationServiceDescriptor
 * subtype through the ServicePanelFactory constructor, and builds the editor for that pairing.
 * Each createPanel call makes a new LdapPanel from the inherited event context and the name it was
 * given.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class SixthAuthenticationPanelFactory extends ServicePanelFactory {

    public SixthAuthenticationPanelFactory(EventContext context) {
        super(context, AuthenticationServiceDescriptor.class, LDAPAuthenticationServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        // The name is passed on, so the panel is tied to the service it was requested for.
        return new LdapPanel(context, name);
    }
}
