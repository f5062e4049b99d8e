/*
 * Checked exception with no message or cause. The owner argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

class InvalidRuleException extends Exception {

    private InvalidRuleException() {
    }

    InvalidRuleException(RuleEditorPresenter owner) {
        this();
    }
}
