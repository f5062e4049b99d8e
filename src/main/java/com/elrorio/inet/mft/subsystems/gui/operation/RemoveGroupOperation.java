/*
 * Deletes a group from a domain through the Registry's Manager as a BackgroundTask. The create
 * factory pairs a BusyDialog and an ErrorReporter on the same parent component. launch records the
 * listener and the domain and group names, then starts the task. Completion and cancellation go to
 * a ReverseProxyTestListener. Errors are reported through the ErrorReporter, whose dialog closes
 * back into onClose, which reports onCancelled.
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

public class RemoveGroupOperation extends BackgroundTask implements DetailedErrorDialog.Listener {

    private final ErrorReporter errorReporter;

    /**
     * Set by launch. taskCompleted, taskCancelled and onClose all call it, so they need launch to
     * have run first.
     */
    private ReverseProxyTestListener listener;

    private String domainName;
    private String groupName;

    /**
     * Convenience factory: parentComponent anchors both the busy view and the error dialog.
     */
    public static RemoveGroupOperation create(Component parentComponent) {
        return new RemoveGroupOperation(new BusyDialog(parentComponent), new ErrorReporter(parentComponent));
    }

    public RemoveGroupOperation(BackgroundTaskView view, ErrorReporter errorReporter) {
        super(view);
        Assert.notNull(errorReporter);
        this.errorReporter = errorReporter;
    }

    /**
     * Hides the error dialog, then reports the failed removal as a cancellation.
     */
    public void onClose(DetailedErrorDialog detailedErrorDialog) {
        detailedErrorDialog.hide();
        listener.onCancelled(this);
    }

    public void launch(ReverseProxyTestListener listener, String domainName, String groupName) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(groupName);
        this.groupName = groupName;
        start();
    }

    @Override
    protected void run() throws Exception {
        // The Manager is fetched on every run under the key computed at class load.
        Manager manager = (Manager) Registry.get(managerKey);
        manager.deleteGroup(domainName, groupName);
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
    protected void taskError(Exception e) {
        errorReporter.report(e);
        // This object is passed to show, so closing the error dialog calls onClose.
        errorReporter.show(this);
    }

    private static char[] xorChars(String managerKey) {
        char[] chars = managerKey.toCharArray();
        // A one-char input is XORed with 0x6a (106), the remainder-4 key.
        if (chars.length < 2)
            chars[0] = (char) (chars[0] ^ 0x6a);
        return chars;
    }

    /**
     * Manager lookup key, computed once at class load.
     */
    private static final String managerKey = decodeString(xorChars(""));

    // XORs each char with a key that cycles through five values
    private static String decodeString(char[] ca) {
        for (int i = 0, n = ca.length; i < n; i++) {
            // The nested conditional picks the key by i mod 5: 76, 124, 27, 98, or else 106. For
            // example, i = 3 gives key 98. The array is changed in place.
            int j = ca[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 106
                    : 98 : 27
                    : 124
                    : 76);
            ca[i] = (char) j;
        }
        return new String(ca).intern();
    }

}
