/*
 * Checked exception with no message or cause; the owner passed to its constructor is not kept.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

class ValidationException extends Exception {

    private ValidationException() {
    }

    ValidationException(FileLogController owner) {
        this();
    }
}
