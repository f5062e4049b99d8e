/*
 * Event handler contract with a single method that receives each GroupEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface GroupEventHandler extends EventHandler {
    void handle(GroupEvent event);
}
