package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * Fired when a response is read from the IMAP server.
 */
public class ImapResponseEvent extends EventObject {

    private final String response;

    /**
     * Holds the response text as passed in, without parsing it.
     */
    public ImapResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
