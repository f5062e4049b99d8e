package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when the SMTP client has disconnected from a host.
 */
public class DisconnectEvent extends EventObject {

    private final String host;

    /**
     * EventObject rejects a null source with IllegalArgumentException; host is unchecked.
     */
    public DisconnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
