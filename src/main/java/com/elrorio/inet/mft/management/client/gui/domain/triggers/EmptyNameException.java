package com.elrorio.inet.mft.management.client.gui.domain.triggers;

/** A trigger variable was given no name. */
final class EmptyNameException extends Exception {

    /**
     * Only the message is kept, as the detail message.
     */
    EmptyNameException(String message) {
        super(message);
    }
}
