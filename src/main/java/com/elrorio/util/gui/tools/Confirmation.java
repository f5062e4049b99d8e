package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Yes/No question whose title and message are resource codes (see {@link StringResource}).
 */
public class Confirmation {

    private final EventContext context;
    private final String titleCode;
    private final String messageCode;
    private final List<JComponent> inputs = new ArrayList<JComponent>();

    public Confirmation(EventContext context, String titleCode, String messageCode) {
        this.context = context;
        this.titleCode = titleCode;
        this.messageCode = messageCode;
    }

    /**
     * Adds a component (e.g. a check box) shown below the message.
     */
    public void addInput(JComponent input) {
        inputs.add(input);
    }

    /**
     * Asks the question, with the given arguments put in the message.
     *
     * @return true if the user answered yes.
     */
    public boolean show(Object... arguments) {
        // Slot 0 holds the message text and the added inputs follow in the order added.
        // JOptionPane shows the parts of an Object[] message one below another.
        Object[] message = new Object[inputs.size() + 1];
        message[0] = new StringResource(context, messageCode).toString(arguments);
        for (int i = 0; i < inputs.size(); i++) {
            message[i + 1] = inputs.get(i);
        }
        // getActiveWindow is null when no window of this application is active. JOptionPane then
        // uses its default frame.
        int answer = JOptionPane.showConfirmDialog(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                message,
                new StringResource(context, titleCode).toString(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog gives CLOSED_OPTION, which counts as no.
        return answer == JOptionPane.YES_OPTION;
    }
}
