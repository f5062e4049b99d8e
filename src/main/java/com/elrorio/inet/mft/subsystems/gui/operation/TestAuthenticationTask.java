/*
 * Asks the Manager to test an authentication service with given credentials and host in the
 * background, and reports to a ServiceStopListener. execute stores the listener, the service
 * descriptor, the username, the password and the host, then starts the task. run passes all four
 * values to testAuthenticationService on the Manager found under managerKey. Errors go to an
 * ActionDialog rather than an ErrorReporter, and onFailure follows when that dialog closes. Cancel
 * calls onFailure, and success calls onSuccess.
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

public class TestAuthenticationTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * An ActionDialog is used through the same setError and show calls that other tasks make on
     * ErrorReporter.
     */
    private final ActionDialog errorHandler;

    private ServiceStopListener callback;

    private ServiceDescriptor service;

    private String username;

    private String password;

    private String host;


    private static final String managerKey = fromKeyChars(toKeyChars(""));


    /**
     * There is no create factory, so the caller builds the view and the ActionDialog.
     */
    public TestAuthenticationTask(BackgroundTaskView view, ActionDialog errorHandler) {
        super(view);
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
    }


    /**
     * An error reaches the callback only once its dialog is hidden here.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        callback.onFailure(this);
    }
    

    @Override
    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).testAuthenticationService(service, username, password, host);
    }


    @Override
    protected void taskCompleted() {
        // Success needs no result value; run finishing without an exception is enough.
        callback.onSuccess(this);
    }


    @Override
    protected void taskCancelled() {
        callback.onFailure(this);
    }


    @Override
    protected void taskError(Exception e) {
        // Passes this task to show as the dialog listener, and leaves the callback to onClose.
        errorHandler.setError(e);
        errorHandler.show(this);
    }


    public void execute(ServiceStopListener callback, ServiceDescriptor service, String username, String password, String host) {
        Assert.notNull(callback);
        this.callback = callback;

        Assert.notNull(service);
        this.service = service;

        Assert.notNull(username);
        this.username = username;

        Assert.notNull(password);
        this.password = password;

        Assert.notNull(host);
        this.host = host;

        // All five inputs are checked with Assert.notNull and stored before start, because run
        // reads four of them and the hooks read the callback.
        start();
    }

    // Decodes an obfuscated registry key
    private static char[] toKeyChars(String key) {
        // Only input shorter than two chars changes, at index 0, using the default-branch value.
        char[] keyChars = key.toCharArray();
        if (keyChars.length < 2) keyChars[0] ^= 0x29;
        return keyChars;
    }


    private static String fromKeyChars(char[] keyChars) {
        // Aliases the argument, so the decoding overwrites the caller's array.
        char[] decodedChars = keyChars;
        for (int i = 0, l = keyChars.length; i < l; ++i) {
            int key;
            // The value is chosen by position modulo 5; for example, index 12 takes case 2,
            // because 12 % 5 is 2.
            switch (i % 5) {
                case 0: {
                    key = 0x4c;
                    break;
                }
                case 1: {
                    key = 0x0e;
                    break;
                }
                case 2: {
                    key = 0x5a;
                    break;
                }
                case 3: {
                    key = 0x4e;
                    break;
                }
                default: {
                    key = 0x29;
                    break;
                }
            }
            decodedChars[i] = (char) (keyChars[i] ^ key);
        }

        // The decoded string is interned.
        return new String(decodedChars).intern();
    }
    

}
