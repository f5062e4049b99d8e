/*
 * Event handler contract that receives each AccountEvent through a single handle method.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface FailoverEventHandler extends EventHandler {
    void handle(AccountEvent event);
}
