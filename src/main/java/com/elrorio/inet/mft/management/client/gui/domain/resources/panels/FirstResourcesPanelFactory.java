/*
 * Answers the three resource panel requests for FtpResourceDescriptor resources. Edit and view
 * requests are answered only when the descriptor is an FtpResourceDescriptor; otherwise the
 * request is left untouched. Create requests always get a new FtpResourcePanel. Edit and create
 * panels are built from the inherited context and the getKeyAliases() result.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceCreatePanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditPanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceViewPanelRequest;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** Panels and table rows of FtpResourceDescriptor resources. */
public class FirstResourcesPanelFactory extends ResourcePanelBase {

    public FirstResourcesPanelFactory(EventContext context) {
        super(context);
    }

    public void onEditPanelRequested(ResourceEditPanelRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        // The instanceof test lets this factory sit beside the others on the same request,
        // answering only for its own kind.
        if (descriptor instanceof FtpResourceDescriptor) {
            request.setPanel(new FtpResourcePanel(context, getKeyAliases(), (FtpResourceDescriptor) descriptor));
        }
    }

    public void onViewPanelRequested(ResourceViewPanelRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            // The table row wraps the same descriptor instance that the request carries.
            request.setInfo(new FtpResourceInfo((FtpResourceDescriptor) descriptor));
        }
    }

    public void onCreatePanelRequested(ResourceCreatePanelRequest request) {
        // There is no descriptor on this path, so the panel is built with the true flag instead.
        request.setPanel(new FtpResourcePanel(context, getKeyAliases(), true));
    }
}
