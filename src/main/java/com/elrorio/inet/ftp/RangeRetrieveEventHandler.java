/*
 * Callback interface through which a RangeRetrieveEvent reaches handleRetrieveHex.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface RangeRetrieveEventHandler extends EventHandler {

    void handleRetrieveHex(RangeRetrieveEvent event);
}
