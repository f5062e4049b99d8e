package com.elrorio.util.gui.tools;

import java.awt.Component;
import javax.swing.text.JTextComponent;

/**
 * Checks of the values that components hold.
 */
public final class ComponentVerifier {

    private ComponentVerifier() {
    }

    /**
     * @throws VerificationException with the given message if the field holds only blanks or nothing.
     */
    public static void notEmpty(JTextComponent field, String message) throws VerificationException {
        // trim() drops leading and trailing whitespace, so a field holding only spaces fails like
        // an empty one.
        isTrue(field.getText().trim().length() != 0, field, message);
    }

    /**
     * @throws VerificationException with the given message if the condition is false.
     */
    public static void isTrue(boolean condition, Component component, String message) throws VerificationException {
        // The component goes into the exception so the caller can point the user at it.
        if (!condition) {
            throw new VerificationException(component, message);
        }
    }
}
