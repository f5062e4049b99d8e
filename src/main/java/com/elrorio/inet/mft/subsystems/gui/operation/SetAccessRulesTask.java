/*
 * Sends a user's IP access rules to the Manager in the background and reports the result to a
 * DomainStopListener. execute stores the listener, the username and the rules, then starts the
 * task. run passes the username and rules to setAccessRules on the Manager found in Registry under
 * managerKey. Success calls onSuccess with no value. Cancel calls onFailure. An error calls
 * onFailure after the ErrorReporter dialog closes.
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

public class SetAccessRulesTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorHandler;

    /**
     * Read by every outcome hook and by onClose, so execute must set it before any of them can
     * fire.
     */
    private DomainStopListener callback;

    private String username;

    private IPAccessRule[] rules;


    private static final String managerKey = fromKeyChars(toKeyChars(""));


    /**
     * There is no create factory here, so the caller provides both the progress view and the error
     * reporter.
     */
    public SetAccessRulesTask(BackgroundTaskView view, ErrorReporter errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * An error reaches the callback only here, once its dialog is hidden.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).setAccessRules(username, rules);
    }


    @Override
    protected void taskCompleted() {
        callback.onSuccess(this);
    }


    @Override
    protected void taskCancelled() {
        callback.onFailure(this);
    }


    @Override
    protected void taskError(Exception e) {
        // Displays the error with this task as listener, and leaves onFailure to onClose.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(DomainStopListener callback, String username, IPAccessRule[] rules) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(username);
        this.username = username;

        Assert.notNull(rules);
        this.rules = rules;

        // All three inputs are checked with Assert.notNull and stored before start, because run
        // reads username and rules.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        // Only input shorter than two chars changes, at index 0, using the default-branch value.
        char[] keyChars = key.toCharArray();
        if (keyChars.length < 2) keyChars[0] ^= 0x33;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // The same array as the argument, so the result overwrites its contents.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // The value cycles with period five; for example, index 6 takes case 1, because 6 % 5
            // is 1.
            switch (i % 5) {
                case 0: {
                    key = 0x68;
                    break;
                }
                case 1: {
                    key = 0x62;
                    break;
                }
                case 2: {
                    key = 0x07;
                    break;
                }
                case 3: {
                    key = 0x63;
                    break;
                }
                default: {
                    key = 0x33;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // Interned, so the constant is the canonical String instance.
        return new String(decodedChars).intern();
    }
    

}
