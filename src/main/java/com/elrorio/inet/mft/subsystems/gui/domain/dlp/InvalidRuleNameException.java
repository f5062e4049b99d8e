/*
 * Checked exception with no message or cause. Its owner argument is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

class InvalidRuleNameException extends Exception {

    private InvalidRuleNameException() {
    }

    InvalidRuleNameException(DlpRuleController owner) {
        this();
    }
}
