/*
 * Checked exception that carries no message or cause; the owner passed to its constructor is not
 * kept.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

class RuleValidationException extends Exception {

    private RuleValidationException() {
    }

    RuleValidationException(LogSearchPresenter owner) {
        this();
    }
}
