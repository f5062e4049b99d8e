/*
 * Swing action that runs a ReverseProxyTestTask against the SFTP resource currently selected in
 * its panel. On trigger it returns early unless the panel reports correct input, then takes the
 * selected descriptor; if that descriptor uses credentials, it asks for them in a dialog and
 * copies the username and password onto the descriptor before starting the task. The task reports
 * back through the FileTaskListener callbacks: completion shows a message dialog owned by the
 * panel, and cancellation does nothing. Label strings are built when the class loads by XOR-ing
 * characters with a repeating five-value key.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyTestTask;
import com.elrorio.inet.mft.subsystems.gui.operation.FileTaskListener;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class SftpResourceAction extends ContextAction implements FileTaskListener {

    /**
     * NAME and DESCRIPTION go to the ContextAction constructor; each constant passes through
     * xorChars and then xorToString.
     */
    private static final String NAME = xorToString(xorChars(""));
    private static final String DESCRIPTION = xorToString(xorChars(""));
    private static final String TITLE = xorToString(xorChars(""));
    private static final String ERROR_MESSAGE = xorToString(xorChars(""));
    private static final String CONFIRM_MESSAGE = xorToString(xorChars(""));
    private static final String MESSAGE = xorToString(xorChars(""));

    private final SftpResourcePanel panel;
    private final ReverseProxyTestTask operation;
    private final MessageDialog2 resultHandler;

    /**
     * The task's busy and action dialogs are owned by the registry's main frame, while result
     * messages are shown relative to the panel.
     */
    public SftpResourceAction(EventContext context, SftpResourcePanel panel) {
        super(context, NAME, DESCRIPTION);
        Assert.notNull(panel);
        this.panel = panel;
        this.operation =
                new ReverseProxyTestTask(new BusyDialog(Registry.getFrame()), new ActionDialog(Registry.getFrame()));
        this.resultHandler = new MessageDialog2(this.panel);
    }

    public void actionPerformed(ActionEvent event) {
        if (!panel.isCorrect()) {
            return;
        }
        // The cast needs the selected descriptor to be an SftpResourceDescriptor; any other type
        // throws ClassCastException here.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) panel.getSelectedDescriptor();
        if (descriptor.getUsingCredentials()) {
            com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog dialog =
                    new com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog(context);
            // A cancelled prompt ends the action without changing the descriptor or starting the
            // task.
            if (promptCredentials(dialog)) {
                return;
            }
            // The credentials are written onto the selected descriptor object itself, so they stay
            // on it after the test.
            descriptor.setUsername(dialog.getUsername());
            descriptor.setPassword(dialog.getPassword());
        }
        // Passing this as the listener routes the task's completion and cancellation back to the
        // two callbacks below.
        operation.execute(this, descriptor);
    }

    public void onCompleted(ReverseProxyTestTask task) {
        resultHandler.showMessage();
    }

    public void onCancelled(ReverseProxyTestTask task) {
        
    }

    /**
     * Shows the dialog, disposes it, then reads its cancel state; true means cancelled, which is
     * why the caller returns on true.
     */
    private boolean promptCredentials(com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Inputs shorter than two characters get their first char XOR-ed with 86 before the per-index
     * key in xorToString is applied.
     */
    private static char[] xorChars(String t) {
        char[] str = t.toCharArray();
        if (str.length < 2) {
            str[0] ^= 86;
        }
        return str;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (50, 91, 33, 31, 86); for example,
     * index 7 gives 7 % 5 = 2 and uses 33. The resulting string is interned.
     */
    private static String xorToString(char[] toConvert) {
        char[] obfuscated = toConvert;
        for (int i = 0, len = obfuscated.length; i < len; i++) {
            obfuscated[i] ^= ((i % 5 == 0) ? 50 :
                    (i % 5 == 1) ? 91 :
                    (i % 5 == 2) ? 33 :
                    (i % 5 == 3) ? 31 :
                                    86);
        }
        return new String(obfuscated).intern();
    }
}
