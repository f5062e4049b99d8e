/*
 * Pairs the AuthenticationServiceDescriptor base type with the
 * DBAccessAuthenticationServiceDescriptor subtype through the ServicePanelFactory constructor, and
 * builds the editor for that pairing. Each createPanel call makes a new DbAccessAuthPanel from the
 * inherited event context and the name it was given.
 */
package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.client.gui.common.ServicePanelFactory;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.util.event.EventContext;

public class ThirdAuthenticationPanelFactory extends ServicePanelFactory {

    public ThirdAuthenticationPanelFactory(EventContext context) {
        super(context, AuthenticationServiceDescriptor.class, DBAccessAuthenticationServiceDescriptor.class);
    }

    protected ServiceDescriptorEditor createPanel(String name) {
        // The name goes to the panel along with the context, so each panel knows its service.
        return new DbAccessAuthPanel(context, name);
    }
}
