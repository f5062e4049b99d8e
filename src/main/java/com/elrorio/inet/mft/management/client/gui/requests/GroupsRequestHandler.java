/*
 * Handler interface that receives each GroupsRequest sent through the event system.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

import com.elrorio.util.event.EventHandler;

public interface GroupsRequestHandler extends EventHandler {

    void onGroupsRequest(GroupsRequest request);
}
