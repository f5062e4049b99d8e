/*
 * Handler type to which ResourceListRequest casts each handler it visits.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface ResourceListRequestHandler extends EventHandler {

    void handleRequest(ResourceListRequest request);
}
