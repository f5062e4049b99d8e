/*
 * Event handler type that adds one method, which receives a ListEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {

    void handle(ListEvent event);
}
