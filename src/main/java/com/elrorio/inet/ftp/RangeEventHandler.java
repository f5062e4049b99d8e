/*
 * Callback interface whose single method receives a RangeRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface RangeEventHandler extends EventHandler {

    void handle(RangeRequest rangeRequest);
}
