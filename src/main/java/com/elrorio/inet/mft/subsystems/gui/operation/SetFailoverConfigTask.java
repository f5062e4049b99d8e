/*
 * Applies a failover service configuration through the Manager in the background, then records it
 * in Registry, and reports to a ServiceStartListener. execute stores the listener and the
 * configuration, then starts the task. run reads the Manager under lookupKeys[1] and saves the
 * configuration under lookupKeys[0]. Both keys are derived at class load. Success calls onSuccess.
 * Cancel calls onFailure. An error calls onFailure once the ErrorReporter dialog is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class SetFailoverConfigTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorHandler;

    /**
     * Set in execute; taskCompleted, taskCancelled and onClose all use it.
     */
    private ServiceStartListener callback;

    private FailoverServiceConfiguration configuration;


    /**
     * Index 0 is the Registry key the configuration is stored under, and index 1 is the Manager's
     * key; both are built once, in array order.
     */
    private static final String[] lookupKeys = new String[] {
        fromKeyChars(toKeyChars("")),
        fromKeyChars(toKeyChars(""))
    };


    public SetFailoverConfigTask(BackgroundTaskView view, ErrorReporter errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * Hides the dialog, then reports the error to the caller as onFailure.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(lookupKeys[1])).setFailoverServiceConfiguration(configuration);
        // Runs only after the Manager call returns without throwing, so a rejected configuration
        // never replaces the one in Registry.
        Registry.set(lookupKeys[0], configuration);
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
        // Shows the error with this task as listener; onClose then calls onFailure.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(ServiceStartListener callback, FailoverServiceConfiguration configuration) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(configuration);
        this.configuration = configuration;

        // The listener and the configuration are stored before start, so run and the hooks see
        // them.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        // Short input, under two chars, has index 0 XORed with the default-branch value; all other
        // input is unchanged.
        char[] keyChars = key.toCharArray();
        if (keyChars.length < 2) keyChars[0] ^= 0x6d;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // Aliases keyChars, so the XOR happens in place.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // Position modulo 5 picks the value; for example, index 8 takes case 3, because 8 % 5
            // is 3.
            switch (i % 5) {
                case 0: {
                    key = 0x32;
                    break;
                }
                case 1: {
                    key = 0x13;
                    break;
                }
                case 2: {
                    key = 0x35;
                    break;
                }
                case 3: {
                    key = 0x1d;
                    break;
                }
                default: {
                    key = 0x6d;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // The decoded key is interned as the canonical String.
        return new String(decodedChars).intern();
    }
    

}
