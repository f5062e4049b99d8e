/*
 * Checked exception that only carries an underlying cause; it adds no message or state of its own.
 */
package com.elrorio.inet.mft.subsystems;

public class DlpRuleException2 extends Exception {

    public DlpRuleException2(Throwable cause) {
        super(cause);
    }
}
