/*
 * Fetches the groups of one named domain from the Manager kept in the Registry and hands them to a
 * GroupArrayListener. execute stores the listener and domain name, then calls start; run fills the
 * groups field, which taskCompleted passes to onSuccess. Cancellation reports onFailure directly,
 * while an error is only shown through the ErrorReporter and reaches the listener as onFailure
 * once onClose is called.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class GroupsFetchTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    /**
     * Registry key for the Manager, computed once when the class is initialized.
     */
    private static final String managerKey = xorDecode(toXorChars(""));

    private final ErrorReporter errorView;
    private GroupArrayListener listener;
    private String domainName;
    /**
     * Written by run and read by taskCompleted; null until run has assigned it.
     */
    private Group[] groups;

    public static GroupsFetchTask create(Component view) {
        return new GroupsFetchTask(new BusyDialog(view), new ErrorReporter(view));
    }

    public GroupsFetchTask(BackgroundTaskView view, ErrorReporter errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    public void onClose(DetailedErrorDialog source) {
        source.hide();

        listener.onFailure(this);
    }

    /**
     * The listener is set only here, so execute must precede any outcome hook or onClose.
     */
    public void execute(GroupArrayListener version, String domainname) {
        Assert.notNull(version);
        listener = version;

        Assert.notNull(domainname);
        domainName = domainname;

        start();
    }

    protected void run() throws Exception {
        groups = ((Manager) Registry.get(managerKey)).getGroups(domainName);
    }

    protected void taskCompleted() {
        listener.onSuccess(this, groups);
    }

    protected void taskCancelled() {
        listener.onFailure(this);
    }

    protected void taskError(Exception exception) {
        errorView.setError(exception);
        errorView.show(this);
    }

	// First step of decoding an obfuscated string constant.
	private static char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2) {
			c[0] ^= 58;
		}
		return c;
	}

	// Applies the repeating five-byte XOR key and interns the result.
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			// The key position cycles with the index, so index 7 uses 7 % 5 = 2, the third value.
			switch (i % 5) {
			case 0:
				a[i] ^= 101;
				break;
			case 1:
				a[i] ^= 18;
				break;
			case 2:
				a[i] ^= 84;
				break;
			case 3:
				a[i] ^= 20;
				break;
			default:
				a[i] ^= 58;
				break;
			}
		}
		return new String(a).intern();
	}}
