/*
 * A Swing button whose action is an InsertVariableAction built from the given context and text
 * array, and which registers an ActionFocusAdapter for itself as its focus listener.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class FocusHandlingButton
        extends JButton {

    public FocusHandlingButton(EventContext context, String[] text) {
        super(new InsertVariableAction(context, text));
        addFocusHandler();
    }

    private void addFocusHandler() {
        addFocusListener(new ActionFocusAdapter(this));
    }
}
