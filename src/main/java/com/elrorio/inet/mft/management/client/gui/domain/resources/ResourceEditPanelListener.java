/*
 * The handler type that ResourceEditPanelRequest casts each handler to when it asks for an edit
 * panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventHandler;

public interface ResourceEditPanelListener extends EventHandler {

    void onEditPanelRequested(ResourceEditPanelRequest request);
}
