/*
 * An EventHandler whose single callback, setBufferSize, receives an OffsetEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface OffsetEventListener extends EventHandler {

    void setBufferSize(OffsetEvent event);
}
