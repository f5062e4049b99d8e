/*
 * Checked exception that only carries an underlying cause; it adds no message or state of its own.
 */
package com.elrorio.inet.mft.subsystems;

public class DlpRuleException extends Exception {

    public DlpRuleException(Throwable cause) {
        super(cause);
    }
}
