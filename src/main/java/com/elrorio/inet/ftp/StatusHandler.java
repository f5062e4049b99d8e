package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Represents a handler for <tt>PartnerService</tt>s.
 */
public interface StatusHandler extends EventHandler {

    /**
     * Processes an event.
     *
     * @param event event instance.
     */
    void onEvent(PathRequest2 event);
}
