/*
 * Runs a connection test for whatever log service descriptor an editor panel holds at that moment.
 * When activated it asks the panel to validate, builds the descriptor, and hands it to a
 * LogServiceTestTask created with a busy dialog and an action dialog on the main frame. This
 * action is the task's listener, and on success it shows a message dialog parented to the panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceDescriptorEditor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.inet.mft.subsystems.gui.operation.IndexingStatusListener;
import com.elrorio.inet.mft.subsystems.gui.operation.LogServiceTestTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class TestConnectionAction extends ContextAction implements IndexingStatusListener {

    private static final String name;
    private static final String description =
        xorToString(xorChars(""));
    private final ServiceDescriptorEditor panel;
    private final LogServiceTestTask testTask;
    private final MessageDialog2 notifier;
    public static int busyCount;

    static {
        char[] encodedName = xorChars("");
        name = xorToString(encodedName);
    }

    public TestConnectionAction(EventContext context,
                                ServiceDescriptorEditor panel) {
        super(context, name, description);
        Assert.notNull(panel);
        this.panel = panel;
        this.testTask =
            new LogServiceTestTask(new BusyDialog(Registry.getFrame()),
                                   new ActionDialog(Registry.getFrame()));
        // The panel is cast to Component to parent the message dialog, so every editor passed here
        // must also be a Component, or the constructor throws ClassCastException;
        // DbLogServicePanel is a JPanel.
        notifier = new MessageDialog2((Component)this.panel);
    }

    
    public void actionPerformed(ActionEvent e) {
        // An editor that fails validation stops the test before any descriptor is built.
        if (!panel.isCorrect()) {
            return;
        }

        ServiceDescriptor serviceDescriptor = panel.getDescriptor();
        // A null descriptor also ends the action without starting the task.
        if (serviceDescriptor == null) {
            return;
        }

        // This action is passed as the listener, so the task reports back through onSuccess or
        // onFailure.
        testTask.execute(this, serviceDescriptor);
    }

    public void onSuccess(LogServiceTestTask logServiceTestTask) {
        notifier.showMessage();
    }

    public void onFailure(LogServiceTestTask logServiceTestTask) {

    }

    private static char[] xorChars(String stringValue) {
        char[] charArray = stringValue.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x7D;
        }
        return charArray;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned String built from the changed array.
     */
    private static String xorToString(char[] charArray) {
        for (int i = 0, charArrayLength = charArray.length;
             i < charArrayLength;
             i++) {
            int keyCode = 0x2F;
            switch (i % 5) {
            case 1:
                keyCode = 0x43;
                break;
            case 2:
                keyCode = 0x40;
                break;
            case 3:
                keyCode = 0x46;
                break;
            case 4:
                keyCode = 0x7D;
                break;
            }
            charArray[i] = (char)(charArray[i] ^ keyCode);
        }
        return new String(charArray).intern();
    }
}
