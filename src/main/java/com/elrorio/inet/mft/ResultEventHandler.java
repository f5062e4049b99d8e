/*
 * Listener for GroupsEvent; onEvent declares no checked exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {
    void onEvent(GroupsEvent event);
}
