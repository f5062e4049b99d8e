/*
 * Static helpers that show a modal error or information box with the given title and message over
 * the parent, returning once the user closes it.
 */
package com.elrorio.util.gui.windows;

import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * Modal message boxes.
 */
public final class MessageDialog {

    private MessageDialog() {
    }

    /**
     * The parent may be null, in which case JOptionPane uses a default frame.
     */
    public static void showError(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showInformation(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
