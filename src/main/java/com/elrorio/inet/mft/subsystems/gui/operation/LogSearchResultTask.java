/*
 * Fetches one log search result as a String from the Manager and passes it to a NamedTaskListener.
 * create builds the task with a BusyDialog and an ErrorReporter parented to the given component.
 * execute stores the name, type and index and calls start. run then queries the Manager found in
 * the Registry under managerKey. Success delivers the text via onCompleted2. Cancellation and
 * closing the error dialog both call onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class LogSearchResultTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private final ErrorReporter errorView;

    private NamedTaskListener listener;
    private String name;
    private String type;
    /**
     * Not checked, so any int the caller supplies is passed straight through to the Manager.
     */
    private int index;
    /**
     * Written by run and read by taskCompleted; it stays null until a run finishes.
     */
    private String result;

    /**
     * Registry key of the Manager, decoded once at class load.
     */
    private static final String managerKey = decode(toChars(""));

    /**
     * Builds the task with a busy dialog as its progress view and an error reporter, both attached
     * to the same parent component.
     */
    public static LogSearchResultTask create(Component parent) {
        return new LogSearchResultTask(new BusyDialog(parent), new ErrorReporter(parent));
    }

    public LogSearchResultTask(BackgroundTaskView backgroundTaskView, ErrorReporter errorReporter) {
        super(backgroundTaskView);

        Assert.notNull(errorReporter);
        this.errorView = errorReporter;

    }

    /**
     * A dismissed error dialog ends the operation as a cancellation for the listener.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onCancelled(this);
    }

    public void execute(NamedTaskListener listener, String name, String type, int index) {

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(type);
        this.type = type;

        this.index = index;

        start();
    }

    protected void run() throws Exception {
        Manager manager = (Manager) Registry.get(managerKey);
        result = manager.getLogSearchResult(name, type, index);
    }

    protected void taskCompleted() {
        // Uses onCompleted2 because this listener variant carries the fetched text along with the
        // task.
        listener.onCompleted2(this, result);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception e) {
        errorView.setError(e);
        errorView.show(this);
    }

    /**
     * Only single-character input is altered, by XOR with 0x10 on its first char.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    // Reverses the XOR masking of a string constant.
    private static String decode(char[] chars) {
        // Each position i is XORed with one of five keys chosen by i % 5; position 4 uses the
        // default branch, key 16.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
