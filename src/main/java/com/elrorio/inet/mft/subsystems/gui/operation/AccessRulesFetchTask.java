/*
 * Fetches the IP access rules for one user through the Manager found in the Registry and hands
 * them to an AccessRulesFetchCallback. fetchAccessRules stores the callback and user name, then
 * calls start(); run() does the lookup and keeps the answer in rules, which taskCompleted passes
 * to onRules. Cancellation goes straight to onComplete. A failure is reported and shown by the
 * ErrorReporter with this task as the dialog listener, so onComplete is reached only when the user
 * closes that dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class AccessRulesFetchTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;
    private AccessRulesFetchCallback listener;
    private String username;
    private IPAccessRule[] rules;

    /**
     * Registry key for the Manager, built once at class load by passing the keyChars result
     * through decodeKey; every run() looks up this same interned string.
     */
    private static final String registryKey = decodeKey(keyChars(""));

    public AccessRulesFetchTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);
        Assert.notNull(errorReporter);

        this.errorReporter = errorReporter;
    }

    /**
     * Reached when the error dialog opened by taskError is closed; the dialog is hidden first,
     * then the callback gets the same onComplete signal as a cancellation.
     */
    public void onClose(DetailedErrorDialog errorDialog) {
        errorDialog.hide();
        listener.onComplete(this);
    }

    /**
     * Both values must be stored before start(), because run() and the outcome hooks read these
     * fields; a null argument fails its Assert and start() is not reached.
     */
    public void fetchAccessRules(AccessRulesFetchCallback listener, String username) {
        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(username);
        this.username = username;

        start();
    }

    @Override
    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(registryKey);
        // The result is kept in a field so that taskCompleted, which has no parameters, can
        // forward it to the callback.
        rules = manager.getAccessRules(username);
    }

    @Override
    protected void taskCompleted() {
        listener.onRules(this, rules);
    }

    @Override
    protected void taskCancelled() {
        listener.onComplete(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorReporter.report(e);
        errorReporter.show(this);
    }

    /**
     * Only input shorter than two characters is altered: its first character is XORed with 0xd.
     * Input of two or more characters is returned unchanged.
     */
    private static char[] keyChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0xd;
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
            // Each character is XORed in place with a mask chosen by its index modulo 5, so the
            // five masks repeat along the array; index 7 gives 7 % 5 = 2 and uses 87. XOR with the
            // same mask cancels, so running the pass twice gives back the input.
            switch (i % 5) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 13;
                    break;
            }
            target[index] = (char) (c ^ mask);
        }
        // intern() returns the canonical String instance for this content.
        return new String(chars).intern();
    }
}
