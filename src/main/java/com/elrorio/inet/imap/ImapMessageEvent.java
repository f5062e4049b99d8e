package com.elrorio.inet.imap;

import com.elrorio.inet.email.EmailMessage;

import java.util.EventObject;

/**
 * Fired when a message has been retrieved from the IMAP server.
 */
public class ImapMessageEvent extends EventObject {

    private final EmailMessage message;

    /**
     * The message is held by reference, so every listener gets the same EmailMessage object.
     */
    public ImapMessageEvent(Object source, EmailMessage message) {
        super(source);
        this.message = message;
    }

    public EmailMessage getMessage() {
        return message;
    }
}
