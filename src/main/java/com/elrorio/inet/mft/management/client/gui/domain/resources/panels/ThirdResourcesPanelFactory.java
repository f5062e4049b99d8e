/*
 * Answers the three resource panel requests for WebDavResourceDescriptor resources. Edit and view
 * requests are answered only when the descriptor is a WebDavResourceDescriptor; otherwise the
 * request is left untouched. Create requests always get a new WebDavResourcePanel. Unlike the FTP
 * and SFTP factories, the panels get only the inherited context and no key aliases.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceCreatePanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceEditPanelRequest;
import com.elrorio.inet.mft.management.client.gui.domain.resources.ResourceViewPanelRequest;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** Panels and table rows of WebDavResourceDescriptor resources. */
public class ThirdResourcesPanelFactory extends ResourcePanelBase {

    public ThirdResourcesPanelFactory(EventContext context) {
        super(context);
    }

    public void onEditPanelRequested(ResourceEditPanelRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        // The instanceof test lets this factory sit beside the others on the same request,
        // answering only for its own kind.
        if (descriptor instanceof WebDavResourceDescriptor) {
            request.setPanel(new WebDavResourcePanel(context, (WebDavResourceDescriptor) descriptor));
        }
    }

    public void onViewPanelRequested(ResourceViewPanelRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            // The table row wraps the same descriptor instance that the request carries.
            request.setInfo(new WebDavResourceInfo((WebDavResourceDescriptor) descriptor));
        }
    }

    public void onCreatePanelRequested(ResourceCreatePanelRequest request) {
        // There is no descriptor on this path, so the panel is built with the true flag instead.
        request.setPanel(new WebDavResourcePanel(context, true));
    }
}
