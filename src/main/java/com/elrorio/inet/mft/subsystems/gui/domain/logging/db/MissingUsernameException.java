/*
 * Checked exception with no message or cause; the owner passed to its public-facing constructor is
 * not kept.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

class MissingUsernameException extends Exception {

    private MissingUsernameException() {
    }

    MissingUsernameException(DbLogController owner) {
        this();
    }
}
