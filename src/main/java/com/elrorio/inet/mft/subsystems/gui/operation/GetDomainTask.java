/*
 * Loads the descriptor of one named domain in the background and passes it to a
 * DomainDescriptorListener. execute records the listener and the name, then starts the task. run
 * looks up the Manager in Registry under managerKey and stores the returned DomainDescriptor,
 * which taskCompleted forwards. A cancelled run reports onFailure directly. A failed run shows the
 * ErrorReporter and reports onFailure when that dialog is closed. managerKey is computed once, at
 * class load.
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

public class GetDomainTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorHandler;

    /**
     * Assigned in execute and read by taskCompleted, taskCancelled and onClose, so none of them
     * may run before execute.
     */
    private DomainDescriptorListener callback;

    private String domainName;

    /**
     * Filled by run and handed unchanged to the callback in taskCompleted.
     */
    private DomainDescriptor domain;

    private static final String managerKey = fromKeyChars(toKeyChars(""));


    /**
     * Pairs a BusyDialog view with an ErrorReporter, both owned by parentWindow.
     */
    public static GetDomainTask create(Component parentWindow) {
        return new GetDomainTask(
            new BusyDialog(parentWindow),
            new ErrorReporter(parentWindow)
        );
    }


    public GetDomainTask(BackgroundTaskView view, ErrorReporter errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * Hides the error dialog first, then turns the error into an onFailure for the caller.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        domain = ((Manager) Registry.get(managerKey)).getDomain(domainName);
    }


    @Override
    protected void taskCompleted() {
        callback.onSuccess(this, domain);
    }


    @Override
    protected void taskCancelled() {
        callback.onFailure(this);
    }


    @Override
    protected void taskError(Exception e) {
        // The error is stored before show, and this task is the listener whose onClose later
        // notifies the callback.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(DomainDescriptorListener callback, String domainName) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(domainName);
        this.domainName = domainName;

        // Both fields are assigned before start, so run and the hooks can read them.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        // Inputs shorter than two chars get index 0 XORed with this file's default-branch value;
        // other inputs return unchanged.
        char[] keyChars = key.toCharArray();
        if (keyChars.length < 2) keyChars[0] ^= 0x67;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // Same array as the argument, so the XOR writes back into it.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // Keys repeat every five positions; for example, index 5 reuses case 0, because 5 % 5
            // is 0.
            switch (i % 5) {
                case 0: {
                    key = 0x0f;
                    break;
                }
                case 1: {
                    key = 0x59;
                    break;
                }
                case 2: {
                    key = 0x46;
                    break;
                }
                case 3: {
                    key = 0x4e;
                    break;
                }
                default: {
                    key = 0x67;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // The result is interned, so equal keys share one String instance.
        return new String(decodedChars).intern();
    }
    

}
