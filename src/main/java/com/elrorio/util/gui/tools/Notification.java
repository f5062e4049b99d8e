package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import javax.swing.JOptionPane;

/**
 * Message box whose title and message are resource codes (see {@link StringResource}).
 */
public class Notification {

    private final EventContext context;
    private final String titleCode;
    private final String messageCode;
    private final int messageType;

    public Notification(EventContext context, String titleCode, String messageCode) {
        // Defaults to an information icon.
        this(context, titleCode, messageCode, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @param messageType a message type of {@link JOptionPane}, e.g. {@link JOptionPane#ERROR_MESSAGE}.
     */
    public Notification(EventContext context, String titleCode, String messageCode, int messageType) {
        this.context = context;
        this.titleCode = titleCode;
        this.messageCode = messageCode;
        this.messageType = messageType;
    }

    /**
     * Shows the message, with the given arguments put in, over the active window.
     */
    public void show(Object... arguments) {
        // The active window is null when none of this application is active. JOptionPane then uses
        // its default frame.
        show(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), arguments);
    }

    public void show(Component parent, Object... arguments) {
        // Both texts are looked up at every call. The title takes no arguments.
        JOptionPane.showMessageDialog(parent,
                new StringResource(context, messageCode).toString(arguments),
                new StringResource(context, titleCode).toString(),
                messageType);
    }
}
