package com.elrorio.inet.pop;

import com.elrorio.inet.email.EmailMessage;

import java.util.EventObject;

/**
 * Fired when a message has been retrieved from the POP server.
 */
public class PopMessageEvent extends EventObject {

    private final EmailMessage message;

    public PopMessageEvent(Object source, EmailMessage message) {
        super(source);
        this.message = message;
    }

    /**
     * Answers the message object given to the constructor, not a copy.
     */
    public EmailMessage getMessage() {
        return message;
    }
}
