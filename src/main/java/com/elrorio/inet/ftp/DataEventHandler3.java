package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by classes wishing to process PathCommand events.
 */

public interface DataEventHandler3 extends EventHandler {

    /**
     * Implemented to handle a PathCommand event.
     *
     * @param evt the command, as well as the context.
     */
    public void handleEvent(PathCommand evt);
}
