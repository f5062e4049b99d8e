package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * Fired when a response is read from the POP server.
 */
public class PopResponseEvent extends EventObject {

    private final String response;

    public PopResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    /**
     * Answers the response text exactly as given to the constructor.
     */
    public String getResponse() {
        return response;
    }
}
