/*
 * Lists all domains in the background and delivers the array to a DomainArrayListener. execute
 * takes only the listener, because the request has no parameters, and then starts the task. run
 * obtains the Manager from Registry under managerKey and stores getDomains' result for
 * taskCompleted to forward. Cancel reports onFailure directly. An error goes through the
 * ErrorReporter and reaches onFailure when its dialog is closed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class GetDomainsTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorHandler;

    /**
     * Every outcome path reads this, so execute must have set it before the task can finish in any
     * way.
     */
    private DomainArrayListener callback;

    /**
     * Set by run and passed unchanged to onSuccess, whether null or empty.
     */
    private DomainDescriptor[] domains;


    private static final String managerKey = fromKeyChars(toKeyChars(""));


    /**
     * Builds the task with a BusyDialog and an ErrorReporter bound to parentWindow.
     */
    public static GetDomainsTask create(Component parentWindow) {
        return new GetDomainsTask(
            new BusyDialog(parentWindow),
            new ErrorReporter(parentWindow)
        );
    }


    public GetDomainsTask(BackgroundTaskView view, ErrorReporter errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * Failure is reported here, after the dialog is hidden, not in taskError.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        domains = ((Manager) Registry.get(managerKey)).getDomains();
    }


    @Override
    protected void taskCompleted() {
        callback.onSuccess(this, domains);
    }


    @Override
    protected void taskCancelled() {
        callback.onFailure(this);
    }


    @Override
    protected void taskError(Exception e) {
        // Shows the error with this task as the listener, and leaves notifying the callback to
        // onClose.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(DomainArrayListener callback) {
        Assert.notNull(callback);
        this.callback = callback;

        // The callback is stored before start, because every outcome hook reads it.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        // Changes index 0 only when fewer than two chars are given, using the default-branch
        // value.
        char[] keyChars = key.toCharArray();
        if (keyChars.length < 2) keyChars[0] ^= 0x11;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // Aliases keyChars, so the loop rewrites the caller's array.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // Position modulo 5 selects the value; for example, index 9 takes the default branch,
            // because 9 % 5 is 4.
            switch (i % 5) {
                case 0: {
                    key = 0x76;
                    break;
                }
                case 1: {
                    key = 0x78;
                    break;
                }
                case 2: {
                    key = 0x20;
                    break;
                }
                case 3: {
                    key = 0x7a;
                    break;
                }
                default: {
                    key = 0x11;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // Interning yields the canonical String instance.
        return new String(decodedChars).intern();
    }
    

}
