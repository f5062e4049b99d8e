/*
 * Deletes one directory monitor from a domain through the Manager held in the Registry, running as
 * a BackgroundTask shown through a BackgroundTaskView. launch stores the listener, domain and
 * monitor name, then calls start. run performs the delete, and the outcome hooks report to the
 * listener. On failure the ErrorReporter shows the exception with this object as its dialog
 * listener, so closing that dialog ends in onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class DeleteMonitorOperation extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorView;

    /**
     * Set by launch. Every callback dereferences it, so launch must come before any outcome.
     */
    private DeleteMonitorListener listener;
    private String domain;
    private String monitorName;

    public DeleteMonitorOperation(BackgroundTaskView view, ErrorReporter errorReporter) {
        super(view);
        Assert.notNull(errorReporter);
        this.errorView = errorReporter;
    }

    /**
     * End of the error path: hides the error dialog, then reports the failed delete as a
     * cancellation.
     */
    public void onClose(DetailedErrorDialog dialog) {
        dialog.hide();
        listener.onCancelled(this);
    }

    public void launch(DeleteMonitorListener listener, String domain, String monitorName) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
        start();
    }

    @Override
    protected void run() throws Exception {
        // The Manager is looked up on each run rather than cached, under the key computed at class
        // load.
        Manager manager = (Manager) Registry.get(managerKey);
        manager.deleteMonitor(domain, monitorName);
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
    protected void taskError(Exception exception) {
        // This object is passed to show, so closing the error dialog calls onClose.
        errorView.setError(exception);
        errorView.show(this);
    }

    /**
     * Registry key computed once when the class loads; run reads it.
     */
    private static final String managerKey = decode(toChars(""));

    // XOR-decodes the characters in place with a fixed five-value key
    private static String decode(char chars[]) {
        // The keys by index mod 5 are 59, 113, 42, 21 and 93, the codes of the char literals. For
        // example, index 8 leaves remainder 3, so its key is 21. The array is changed in place.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; (i = i) > j; j++)
            switch (j % 5) {
                case 0:
                    buffer[j] ^= ';';
                    break;

                case 1:
                    buffer[j] ^= 'q';
                    break;

                case 2:
                    buffer[j] ^= '*';
                    break;

                case 3:
                    buffer[j] ^= '\025';
                    break;

                default:
                    buffer[j] ^= ']';
                    break;
            }

        return (new String(buffer)).intern();
    }

    private static char[] toChars(String s) {
        char chars[] = s.toCharArray();
        // A one-char text is first XORed with 93, the remainder-4 key.
        if (chars.length < 2)
            chars[0] ^= ']';
        return chars;
    }
}
