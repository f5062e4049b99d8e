/*
 * Deletes one account template, named by an owner name and a template id, through the Manager and
 * notifies a TaskEventListener. deleteAccountTemplate2 stores the listener and both identifiers,
 * then calls start(); run() fetches the Manager from the Registry and calls deleteAccountTemplate.
 * Success maps to onCompleted. Cancellation maps to onCancelled, and so does a failure once the
 * user closes the error dialog that taskError shows.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

/**
 * Task that sends a request for deleting the account 
 * template on the management server.
 */
public class AccountTemplateDeleteTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private TaskEventListener listener;
    private String templateName;
    private String templateId;

    /**
     * Manager lookup key, derived once at class initialisation by keyChars and decodeKey.
     */
    private static final String registryKey = decodeKey(keyChars(""));

    public static AccountTemplateDeleteTask create(Component parentComponent) {
        return new AccountTemplateDeleteTask(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public AccountTemplateDeleteTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    /**
     * The failure reaches the listener as onCancelled, the same call a cancellation makes, so the
     * listener cannot tell a failed delete from a cancelled one.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onCancelled(this);
    }

    /**
     * The ownerName argument is stored in templateName and later passed first to
     * deleteAccountTemplate. Each field is set right after its Assert, so a null later argument
     * leaves earlier fields set, but start() is not reached.
     */
    public void deleteAccountTemplate2(TaskEventListener listener, String ownerName, String templateId) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(ownerName);
        this.templateName = ownerName;

        Assert.notNull(templateId);
        this.templateId = templateId;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // No result is kept; finishing without an exception is what leads to onCompleted.
        manager.deleteAccountTemplate(templateName, templateId);
    }

    @Override
    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    @Override
    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    @Override
    protected void taskError(Exception e) {
        // Reporting comes before showing; show(this) makes this task the dialog listener, so
        // closing the dialog lands in onClose.
        errorReporter.report(e);
        errorReporter.show(this);
    }

    /**
     * Input shorter than two characters gets its first character XORed with 7; input of two or
     * more characters passes through unchanged.
     */
    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 7;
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
            // The mask depends only on index % 5, e.g. index 8 gives 3 and mask 1; since XOR with
            // a fixed mask cancels, the same pass undoes itself.
            switch (i % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 1;
                    break;
                default:
                    mask = 7;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        // Returns the interned form, so every use shares one String instance.
        return new String(chars).intern();
    }
}
