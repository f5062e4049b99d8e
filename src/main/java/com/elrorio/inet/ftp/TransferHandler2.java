package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Represents a handler for <tt>QuitCommand</tt>s.
 */
public interface TransferHandler2 extends EventHandler {

    /**
     * Processes an event.
     *
     * @param event event instance.
     */
    void onEvent(QuitCommand event);
}
