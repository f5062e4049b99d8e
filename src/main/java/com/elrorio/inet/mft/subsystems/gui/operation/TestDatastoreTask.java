/*
 * Asks the Manager to test a datastore service in the background and reports to a
 * DomainStatusListener. execute stores the listener and the service descriptor, then starts the
 * task. run calls testDatastoreService on the Manager held in Registry under managerKey. Success
 * calls onSuccess with no value. Cancel calls onFailure. An error is shown on an ActionDialog, and
 * onFailure follows once that dialog closes.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class TestDatastoreTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ActionDialog errorHandler;

    /**
     * Set by execute and used by each outcome hook and by onClose.
     */
    private DomainStatusListener callback;

    private ServiceDescriptor service;


    private static final String managerKey = fromKeyChars(toKeyChars(""));


    /**
     * Takes an ActionDialog as the error handler and offers no create factory.
     */
    public TestDatastoreTask(BackgroundTaskView view, ActionDialog errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * Hides the dialog, then reports the error as onFailure.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).testDatastoreService(service);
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
        // Stores the error and shows it with this task as listener; notification waits for
        // onClose.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(DomainStatusListener callback, ServiceDescriptor service) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(service);
        this.service = service;

        // The listener and the service are stored before start, so run and the hooks find them
        // set.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        char[] keyChars = key.toCharArray();
        // Short input, under two chars, has index 0 XORed with the default-branch value; longer
        // input is unchanged.
        if (keyChars.length < 2) keyChars[0] ^= 0x1d;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // Shares the argument's array, so it is rewritten in place.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // Cases 2 and the default branch hold the same value, so positions 2 and 4 of each
            // group of five use one key.
            switch (i % 5) {
                case 0: {
                    key = 0x7d;
                    break;
                }
                case 1: {
                    key = 0x3f;
                    break;
                }
                case 2: {
                    key = 0x1d;
                    break;
                }
                case 3: {
                    key = 0x57;
                    break;
                }
                default: {
                    key = 0x1d;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // Interning returns the canonical String instance.
        return new String(decodedChars).intern();
    }
    

}
