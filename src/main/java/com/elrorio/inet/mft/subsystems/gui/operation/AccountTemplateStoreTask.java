/*
 * Stores one account template for an owner through the Manager and notifies a
 * ServiceConfigEventListener. storeTemplate records the listener, owner name and template, then
 * calls start(); run() looks up the Manager and calls storeAccountTemplate. A completed run leads
 * to onCompleted. Cancellation leads to onCancelled, and so does a failure once the user closes
 * the error dialog that taskError opens with this task as its listener.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

/**
 * Task that sends a request for storing the account 
 * template on the management server.
 */
public class AccountTemplateStoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private ServiceConfigEventListener listener;
    private String ownerName;
    private AccountTemplate template;

    /**
     * Manager lookup key, computed once when the class loads from keyChars and decodeKey.
     */
    private static final String registryKey = decodeKey(keyChars(""));

    public static AccountTemplateStoreTask create(Component parentComponent) {
        return new AccountTemplateStoreTask(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public AccountTemplateStoreTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    /**
     * Closing the error dialog is passed to the listener as onCancelled, so from the listener's
     * side a failed store ends the same way as a cancelled one.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onCancelled(this);
    }

    /**
     * The three fields must hold their values before start(), because run() reads them. A null
     * argument fails its Assert; fields set before that point keep their new values, but the task
     * is not started.
     */
    public void storeTemplate(ServiceConfigEventListener listener, String ownerName, AccountTemplate template) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(ownerName);
        this.ownerName = ownerName;

        Assert.notNull(template);
        this.template = template;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // The template object is handed over as stored; a thrown exception skips taskCompleted and
        // goes to taskError.
        manager.storeAccountTemplate(ownerName, template);
    }

    @Override
    protected void taskCompleted() {
        // The listener gets only the task, not the template; the caller already holds the template
        // it passed in.
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.report(e);
        errorReporter.show(this);
    }

    /**
     * Only input shorter than two characters is changed: its first character is XORed with 0x4b.
     * Longer input is returned untouched.
     */
    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x4b;
        }
        return cs;
    }

    // Restores the masked registry key.
    private static String decodeKey(char[] cs) {
        int length = cs.length;
        char[] chars = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int mask;
            // Masks repeat with period 5 over the indices; index 9 gives 9 % 5 = 4 and falls into
            // the default branch with 75. Running the pass twice restores the input, since XOR
            // with the same mask cancels.
            switch (i % 5) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 81;
                    break;
                default:
                    mask = 75;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        // intern() returns the canonical String instance, shared by every use of the key.
        return new String(chars).intern();
    }
}
