/*
 * The handler type that ResourceViewPanelRequest casts each handler to when it asks how a resource
 * shows.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventHandler;

public interface ResourceViewPanelListener extends EventHandler {

    void onViewPanelRequested(ResourceViewPanelRequest request);
}
