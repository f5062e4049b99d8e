/*
 * Loads the list of LogSearch entries that match a filter from the Manager and passes them to a
 * LogSearchListener. create wires a BusyDialog and an ErrorReporter to a parent component. execute
 * stores the listener and filter, then calls start. run asks the Manager in the Registry for the
 * matching searches. Success goes to onSuccess with the list. Cancellation and a dismissed error
 * dialog both go to onFailure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;
import java.util.List;

public class LogSearchTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorView;

    private LogSearchListener listener;
    /**
     * Must not be null; it is passed unchanged to the Manager's getLogSearches.
     */
    private String filter;
    /**
     * Filled by run and handed to the listener in taskCompleted; it is null before a run
     * completes.
     */
    private List<LogSearch> logSearches;

    /**
     * Registry key under which run finds the Manager, decoded once at class load.
     */
    private static final String managerKey = decode(toChars(""));

    public static LogSearchTask create(Component parent) {
        return new LogSearchTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    public LogSearchTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        this.errorView = errorReporter;

    }

    /**
     * An error the user has dismissed reaches the listener through onFailure, the same path as a
     * cancellation.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onFailure(this);
    }

    public void execute(LogSearchListener listener, String filter) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(filter);
        this.filter = filter;

        start();
    }

    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        logSearches = manager.getLogSearches(filter);
    }

    protected void taskCompleted() {
        listener.onSuccess(this, logSearches);
    }

    protected void taskCancelled() {
        listener.onFailure(this);
    }

    /**
     * Shows the error with this task as dialog listener, so onClose later routes the failure to
     * onFailure.
     */
    protected void taskError(Exception e) {
        errorView.setError(e);
        errorView.show(this);
    }

    /**
     * For one-character input the first char is first XORed with 0x64.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars) {
        // Keys repeat every five positions, so positions 0 and 5 both use 13.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
