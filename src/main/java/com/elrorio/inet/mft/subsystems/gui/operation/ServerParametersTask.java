/*
 * Fetches the server's parameters from the Manager in the background, records them in the Registry
 * and hands them to a listener. There is no factory, so the caller supplies the view and the error
 * reporter. execute stores the listener and calls start. run fills serverParameters, and
 * taskCompleted passes that value to completed. Cancellation, and dismissal of the error reporter
 * after an exception, both report failed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ServerParametersTask
        extends BackgroundTask
        implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorPresenter;
    private ServerOperationListener listener;
    /**
     * Written only by run and read by taskCompleted; it keeps its earlier value, or null, if run
     * throws before the assignment.
     */
    private ServerParameters serverParameters;

    public ServerParametersTask(BackgroundTaskView view, ErrorReporter errorPresenter) {
        super(view);
        Assert.notNull(errorPresenter);
        this.errorPresenter = errorPresenter;
    }

    @Override
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        // Closing the error dialog ends the operation as failed, the same call a cancel makes.
        listener.failed(this);
    }

    public void execute(ServerOperationListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        start();
    }

    @Override
    protected void run() throws Exception {
        Manager service = (Manager) Registry.get(lookupKey);
        // The Registry update comes after the fetch, so a throwing getServerParameters leaves the
        // Registry's server parameters unchanged.
        serverParameters = service.getServerParameters();
        Registry.setServerParameters(serverParameters);
    }

    @Override
    protected void taskCompleted() {
        // Passes the value that run stored, so the listener gets the same object the Registry now
        // holds.
        listener.completed(this, serverParameters);
    }

    @Override
    protected void taskCancelled() {
        listener.failed(this);
    }

    @Override
    protected void taskError(Exception e) {
        errorPresenter.setError(e);
        errorPresenter.show(this);
    }
    /**
     * Built once at class initialisation by passing the literal through toKeyChars and then
     * fromKeyChars.
     */
    private static final String lookupKey = fromKeyChars(toKeyChars(""));

    // Registry keys are stored XOR-encoded and decoded once at class load.
    private static char[] toKeyChars(String value) {
        // Only a one-character value is changed, by XOR with the same constant as getKeyChar's
        // default case.
        char[] sourceChars = value.toCharArray();
        if (sourceChars.length < 2) {
            sourceChars[0] = (char) (sourceChars[0] ^ 0x10);
        }
        return sourceChars;
    }

    private static String fromKeyChars(char[] keyChars) {
        // The caller's array is altered in place; the interned String is returned.
        char[] encoded = keyChars;
        int index = 0;
        for (int l = encoded.length; index < l; ++index) {
            encoded[index] ^= getKeyChar(index);
        }
        return new String(encoded).intern();
    }

    /**
     * Five-position cycle; for example index 6 gives 6 % 5 = 1 and so the case 1 value.
     */
    private static int getKeyChar(int idx) {
        switch (idx % 5) {
            case 0:
                return 0x47;
            case 1:
                return 0x12;
            case 2:
                return 0x27;
            case 3:
                return 0x42;
            default:
                return 0x10;
        }
    }
}
