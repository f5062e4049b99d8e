/*
 * Applies a JMX service configuration through the Manager in the background, then stores it in
 * Registry, and reports to a FileIndexListener. execute records the listener and the
 * configuration, then starts the task. run fetches the Manager under lookupKeys[0] and saves the
 * configuration under lookupKeys[1], the reverse index roles of the failover task. Success calls
 * onSuccess. Cancel calls onFailure. An error calls onFailure when the ErrorReporter dialog is
 * closed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class SetJmxConfigTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorHandler;

    /**
     * Assigned in execute and read by every completion path, so execute must come first.
     */
    private FileIndexListener callback;

    private JmxServiceConfiguration configuration;


    /**
     * Index 0 is the Manager's Registry key, and index 1 is where the configuration is stored;
     * both are derived once, at class load.
     */
    private static final String[] lookupKeys = new String[] {
        fromKeyChars(toKeyChars("")),
        fromKeyChars(toKeyChars(""))
    };


    /**
     * Builds the task with a BusyDialog view and an ErrorReporter, both attached to parentWindow.
     */
    public static SetJmxConfigTask create(Component parentWindow) {
        return new SetJmxConfigTask(
            new BusyDialog(parentWindow),
            new ErrorReporter(parentWindow)
        );
    }


    public SetJmxConfigTask(BackgroundTaskView view, ErrorReporter errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * Closing the error dialog is what delivers onFailure for an error.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(lookupKeys[0])).setJmxServiceConfiguration(configuration);
        // Reached only when the Manager accepted the configuration without throwing, so Registry
        // keeps the previous value on failure.
        Registry.set(lookupKeys[1], configuration);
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
        // The callback is not notified here; this task, given to show as listener, does it in
        // onClose.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(FileIndexListener callback, JmxServiceConfiguration configuration) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(configuration);
        this.configuration = configuration;

        // Stores both values before start, because run reads the configuration and the hooks read
        // the callback.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        // Changes only index 0 of input shorter than two chars, using the default-branch value.
        char[] keyChars = key.toCharArray();
        if (keyChars.length < 2) keyChars[0] ^= 0x6b;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // Refers to the argument array itself, so the loop overwrites it.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // The value depends on position modulo 5; for example, index 10 takes case 0, because
            // 10 % 5 is 0.
            switch (i % 5) {
                case 0: {
                    key = 0x60;
                    break;
                }
                case 1: {
                    key = 0x0a;
                    break;
                }
                case 2: {
                    key = 0x72;
                    break;
                }
                case 3: {
                    key = 0x1c;
                    break;
                }
                default: {
                    key = 0x6b;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // Interned, giving the canonical String instance.
        return new String(decodedChars).intern();
    }
    

}
