/*
 * Handler interface whose onPanelClassRequest receives ClassRequestEvent instances.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface PanelClassRequestHandler extends EventHandler {

    void onPanelClassRequest(ClassRequestEvent event);
}
