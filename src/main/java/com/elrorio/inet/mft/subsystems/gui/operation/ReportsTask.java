/*
 * Fetches the Report array for a given name from the Manager and passes it to a
 * ReportsTaskListener. create attaches a BusyDialog and an ErrorReporter to a parent component.
 * execute stores the listener and name and calls start. run performs the query through the Manager
 * held in the Registry. Success calls completed with the array, while cancellation and closing the
 * error dialog both call failed.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class ReportsTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorView;

    private ReportsTaskListener listener;
    private String name;
    /**
     * Set by run from the Manager's answer and passed on unchanged in taskCompleted.
     */
    private Report[] reports;

    /**
     * Key used to look up the Manager in the Registry, decoded once at class load.
     */
    private static final String managerKey = decode(toChars(""));

    public static ReportsTask create(Component parent) {
        return new ReportsTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    public ReportsTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        this.errorView = errorReporter;

    }

    /**
     * Dismissing the error dialog ends the task as failed for the listener.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.failed(this);
    }

    /**
     * Both arguments are asserted non-null before start, so run always has a name to query.
     */
    public void execute(ReportsTaskListener listener, String name) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(name);
        this.name = name;

        start();
    }

    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        reports = manager.getReports(name);
    }

    protected void taskCompleted() {
        listener.completed(this, reports);
    }

    protected void taskCancelled() {
        listener.failed(this);
    }

    /**
     * The reporter is given this task as listener, so closing its dialog leads to onClose and then
     * failed.
     */
    protected void taskError(Exception e) {
        errorView.setError(e);
        errorView.show(this);
    }

    /**
     * Extra XOR with 0x6a applies only when the text has fewer than two chars.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars) {
        // The per-position key comes from i % 5; for example i = 3 selects key 80.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
