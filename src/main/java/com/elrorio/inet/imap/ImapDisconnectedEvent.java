package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * Fired when the IMAP client has disconnected from a host.
 */
public class ImapDisconnectedEvent extends EventObject {

    private final String hostname;

    /**
     * The hostname is stored as given, with no lookup or check.
     */
    public ImapDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
