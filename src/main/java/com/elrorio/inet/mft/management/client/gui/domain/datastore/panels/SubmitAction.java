/*
 * Runs a datastore test for a DatabaseStorePanel when its button is triggered. actionPerformed
 * validates the panel, builds a descriptor from it and hands it to a TestDatastoreTask, with this
 * action as the status listener. The task reports back through onSuccess, which shows a message
 * dialog owned by the panel, or through onFailure, which does nothing here.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatusListener;
import com.elrorio.inet.mft.subsystems.gui.operation.TestDatastoreTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public class SubmitAction
    extends ContextAction
    implements DomainStatusListener {

    private static final String actionName;
    private static final String actionDescription = decode(toChars(""));
    
    private final DatabaseStorePanel panel;
    private final TestDatastoreTask operation;
    private final MessageDialog2 controller;
    public static int counter;

    static {
        actionName = decode(toChars(""));
    }

    public SubmitAction(EventContext context, DatabaseStorePanel panel) {
        super(context,
                actionName,
                actionDescription);
        this.panel = panel;
        // The busy dialog and the action dialog both use the application frame from Registry as
        // their parent. One task instance serves every click on this action.
        this.operation =
            new TestDatastoreTask(new BusyDialog(Registry.getFrame()), new ActionDialog(Registry.getFrame()));
        this.controller = new MessageDialog2(this.panel);
    }

    public void actionPerformed(ActionEvent e) {
        // Stops when validation fails, because isCorrect has already notified the user and moved
        // focus.
        if (!panel.isCorrect()) {
            return;
        }
        ServiceDescriptor descriptor = panel.getDescriptor();
        // Passes this as the listener, so the result arrives at onSuccess or onFailure.
        operation.execute(this, descriptor);
    }

    public void onSuccess(TestDatastoreTask sender) {
        controller.showMessage();
    }

    /**
     * On failure nothing is shown from this class and the panel is left as it is.
     */
    public void onFailure(TestDatastoreTask sender) {
        
    }

    // Single-character literals get their one character pre-masked before decoding
    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= (char)'s';
        }
        return charArray;
    }
    
    // XOR-decodes an encoded string literal with a repeating five-character key
    private static String decode(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            // Uses its own five-character key, with the character picked by i % 5, and the
            // matching value in toChars.
            array[i] ^= ((i % 5 == 0) ? '\b' : ((i % 5 == 1) ? 'M' : ((i % 5 == 2) ? '\u0018' : ((i % 5 == 3) ? 'M' : 's'))));
        }
        return new String(array).intern();
    }
}
