/*
 * Checked exception with no message or cause. Its owner argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

class InvalidRulePatternException extends Exception {

    private InvalidRulePatternException() {
    }

    InvalidRulePatternException(DlpRuleController owner) {
        this();
    }
}
