package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Represents handler for <tt>ReplyEvent</tt>s.
 */
public interface ReplyHandler extends EventHandler {

    /**
     * Processes an event.
     *
     * @param event event instance.
     */
    void onEvent(ModificationTimeRequest event);
}
