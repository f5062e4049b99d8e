/*
 * Checked exception with no message or cause; the owner passed to its constructor is not kept.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

class MissingUrlException extends Exception {

    private MissingUrlException() {
    }

    MissingUrlException(DbLogController owner) {
        this();
    }
}
