/*
 * Checked exception that carries only a cause; its message comes from that cause.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

public class FormatterException extends Exception {

    public FormatterException(Throwable cause) {
        super(cause);
    }
}
