/*
 * The handler type that ResourceCreatePanelRequest casts each handler to before calling it with
 * the request.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventHandler;

public interface ResourceCreatePanelListener extends EventHandler {

    void onCreatePanelRequested(ResourceCreatePanelRequest request);
}
