package com.elrorio.inet.smtp;

import java.util.EventObject;

/**
 * Fired when a response is read from the SMTP server.
 */
public class ResponseEvent extends EventObject {

    private final String response;

    /**
     * EventObject rejects a null source; the response text is not checked.
     */
    public ResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
