/*
 * Event handler contract that receives each MessageEvent through one handle method.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface WorkEventHandler extends EventHandler {
    void handle(MessageEvent event);
}
