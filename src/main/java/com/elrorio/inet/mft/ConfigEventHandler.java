/*
 * Handler contract whose single callback receives a CountEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ConfigEventHandler extends EventHandler {

    void handleConfigEvent(CountEvent event);
}
