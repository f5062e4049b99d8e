/*
 * Fetches the directory monitors for a given name from the Registry's Manager as a BackgroundTask,
 * then hands the array to its listener. execute stores the listener and name, then calls start.
 * run saves the result in monitors, and taskCompleted passes that same array on. Errors go to the
 * ErrorReporter with this object as the dialog listener, so closing the error dialog ends in
 * onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ImportMonitorsOperation extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorView;

    private ImportMonitorsOperationListener listener;
    private String name;
    /**
     * Written by run and read by taskCompleted; it stays null if getMonitors never returned.
     */
    private DirectoryMonitor[] monitors;

    /**
     * Key for the Manager lookup, computed at class load.
     */
    private static final String managerKey = decode(toChars(""));


    public ImportMonitorsOperation(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        this.errorView = errorReporter;

    }

    /**
     * Hides the error dialog, then reports the failed import as a cancellation.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onCancelled(this);
    }

    public void execute(ImportMonitorsOperationListener listener, String name) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(name);
        this.name = name;

        start();
    }

    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        // The listener later receives this array as returned; no copy is taken here.
        monitors = manager.getMonitors(name);
    }

    protected void taskCompleted() {
        listener.onCompleted(this, monitors);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception e) {
        // This object is passed to show, so closing the error dialog calls onClose.
        errorView.setError(e);
        errorView.show(this);
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            // A one-char text is XORed with 0x54 (84), the remainder-4 key, before decode runs.
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars) {
        // The key per index mod 5 is 33, 68, 15, 16 or 84. For example, index 12 leaves remainder
        // 2, so its key is 15. The given array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
