/*
 * Handler that GroupsRefreshEvent calls for the domain it names.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

public interface GroupsEventListener extends EventHandler {

    void onGroupsEvent(GroupsRefreshEvent event);
}
