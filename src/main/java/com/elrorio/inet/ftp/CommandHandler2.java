package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Represents a handler for <tt>ArgumentCommand2</tt>s.
 */
public interface CommandHandler2 extends EventHandler {

    /**
     * Processes an event.
     *
     * @param event event instance.
     */
    void onEvent(ArgumentCommand2 event);
}
