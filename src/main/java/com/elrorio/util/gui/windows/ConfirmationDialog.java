/*
 * Static helper that asks a modal yes/no question and reports any answer other than yes by
 * throwing CancellationException, so callers can simply continue after it returns.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;

import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * Modal questions.
 */
public final class ConfirmationDialog {

    private ConfirmationDialog() {
    }

    /**
     * Asks a yes/no question.
     *
     * @throws CancellationException unless the user answers yes.
     */
    public static void confirmYesNoQuestion(Component parent, String title, String message)
            throws CancellationException {
        int answer = JOptionPane.showConfirmDialog(parent, message, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // No, and closing the dialog without answering, both count as not yes and throw.
        if (answer != JOptionPane.YES_OPTION) {
            throw new CancellationException();
        }
    }
}
