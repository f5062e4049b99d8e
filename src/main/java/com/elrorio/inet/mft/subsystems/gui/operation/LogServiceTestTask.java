/*
 * Asks the Manager kept in the Registry to test the log service described by a ServiceDescriptor
 * and reports the outcome to an IndexingStatusListener. execute records the listener and
 * descriptor and calls start; run makes the test call, which yields nothing, so a normal return
 * counts as success and taskCompleted calls onSuccess with no data. Errors are shown through an
 * ActionDialog and reach the listener as onFailure only through onClose; cancellation calls
 * onFailure directly.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class LogServiceTestTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private static final String managerKey = xorDecode(toXorChars(""));

    /**
     * An ActionDialog is used for errors here; taskError needs only its setError and show calls.
     */
    private final ActionDialog errorView;
    private IndexingStatusListener listener;
    private ServiceDescriptor descriptor;

    public static LogServiceTestTask create(Component view) {
        return new LogServiceTestTask(new BusyDialog(view), new ActionDialog(view));
    }

    public LogServiceTestTask(BackgroundTaskView view, ActionDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    public void onClose(DetailedErrorDialog source) {
        source.hide();

        listener.onFailure(this);
    }

    /**
     * The servicename argument is the whole ServiceDescriptor, handed to testLogService by run.
     */
    public void execute(IndexingStatusListener version, ServiceDescriptor servicename) {
        Assert.notNull(version);
        listener = version;

        Assert.notNull(servicename);
        descriptor = servicename;

        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).testLogService(descriptor);
    }

    protected void taskCompleted() {
        listener.onSuccess(this);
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
		// An input longer than one character is returned as its own char array, untouched.
		if (c.length < 2) {
			c[0] ^= 85;
		}
		return c;
	}

	// Applies the repeating five-byte XOR key and interns the result.
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 69;
				break;
			case 1:
				a[i] ^= 19;
				break;
			case 2:
				a[i] ^= 4;
				break;
			case 3:
				a[i] ^= 60;
				break;
			default:
				a[i] ^= 85;
				break;
			}
		}
		return new String(a).intern();
	}}
