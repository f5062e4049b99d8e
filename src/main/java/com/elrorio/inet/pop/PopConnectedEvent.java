package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when the POP client has connected to a host.
 */
public class PopConnectedEvent extends EventObject {

    private final String hostname;

    public PopConnectedEvent(Object source, String hostname) {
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
