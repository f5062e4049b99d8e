/*
 * Event handler contract with one method that receives a data event.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {
    void handle(DataEvent event);
}
