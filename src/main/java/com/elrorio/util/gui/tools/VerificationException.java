package com.elrorio.util.gui.tools;

import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * Thrown when the value of a component fails a check; names the component at fault.
 *
 * @see ComponentVerifier
 */
public class VerificationException extends Exception {

    /**
     * transient, so after serialization the component comes back null.
     */
    private final transient Component component;

    public VerificationException(Component component, String message) {
        super(message);
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }

    /**
     * Shows the message in an error box with the given title over the component at fault.
     */
    public void showError(String title) {
        // A null component centres the box on screen. The call blocks until the box is closed.
        JOptionPane.showMessageDialog(component, getMessage(), title, JOptionPane.ERROR_MESSAGE);
    }
}
