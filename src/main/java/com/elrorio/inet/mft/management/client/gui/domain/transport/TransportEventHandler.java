/*
 * Callback through which ServiceEvent asks a bound handler for a descriptor's table row.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.event.EventHandler;

public interface TransportEventHandler extends EventHandler {

    void handleResult(ServiceEvent event);
}
