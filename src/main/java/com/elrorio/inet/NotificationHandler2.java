/*
 * Event handler with one method that receives BroadcastEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NotificationHandler2 extends EventHandler {

    void handle(BroadcastEvent event);
}
