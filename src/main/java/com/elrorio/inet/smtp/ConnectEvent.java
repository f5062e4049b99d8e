package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when the SMTP client has connected to a host.
 */
public class ConnectEvent extends EventObject {

    private final String host;

    /**
     * EventObject rejects a null source with IllegalArgumentException; host is unchecked.
     */
    public ConnectEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
