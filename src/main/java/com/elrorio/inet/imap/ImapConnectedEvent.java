package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * Fired when the IMAP client has connected to a host.
 */
public class ImapConnectedEvent extends EventObject {

    private final String hostname;

    /**
     * The hostname is stored as given, with no lookup or check.
     */
    public ImapConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }
}
