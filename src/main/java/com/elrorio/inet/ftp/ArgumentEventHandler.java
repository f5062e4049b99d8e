package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by classes wishing to process ValidatedArgCommand events.
 */

public interface ArgumentEventHandler extends EventHandler {

    /**
     * Implemented to handle a ValidatedArgCommand event.
     * 
     * @param evt the command, as well as the context.
     */
    public void handleEvent(ValidatedArgCommand evt);
}
