package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by classes wishing to process RenameCommand events.
 */

public interface ControlEventHandler extends EventHandler {

    /**
     * Implemented to handle a RenameCommand event.
     *
     * @param evt the command, as well as the context.
     */
    public void handleEvent(RenameCommand evt);
}
