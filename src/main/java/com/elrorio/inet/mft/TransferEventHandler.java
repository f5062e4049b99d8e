/*
 * Event handler contract with a single callback that takes a NamedEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {
   void handle(NamedEvent event);
}
