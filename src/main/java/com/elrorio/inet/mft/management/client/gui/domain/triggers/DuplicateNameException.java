package com.elrorio.inet.mft.management.client.gui.domain.triggers;

/** A trigger variable was given a name that is taken. */
final class DuplicateNameException extends Exception {

    /**
     * The presenter is not kept; only the message is.
     */
    DuplicateNameException(TriggerServicePresenter presenter, String message) {
        super(message);
    }
}
