package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when the POP client has disconnected from a host.
 */
public class PopDisconnectedEvent extends EventObject {

    private final String hostname;

    public PopDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    /**
     * Answers the host name exactly as given to the constructor.
     */
    public String getHostname() {
        return hostname;
    }
}
