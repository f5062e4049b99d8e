/*
 * Loads the key set from the Manager kept in the Registry, publishes it to the Registry, and hands
 * it to a DomainListener2. execute only records the listener and calls start; run fetches and then
 * stores the keys, and taskCompleted passes that same Keys object to onSuccess. Cancellation
 * reports onFailure directly, while an error goes to the ErrorReporter and reaches the listener
 * through onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class KeysLoadTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private static final String managerKey = xorDecode(toXorChars(""));

    private final ErrorReporter errorView;

    private DomainListener2 listener;
    /**
     * Filled by run; taskCompleted reads it.
     */
    private Keys keys;

    public static KeysLoadTask create(Component view) {
        return new KeysLoadTask(new BusyDialog(view), new ErrorReporter(view));
    }

    public KeysLoadTask(BackgroundTaskView view, ErrorReporter errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    public void onClose(DetailedErrorDialog source) {
        source.hide();

        listener.onFailure(this);
    }

    public void execute(DomainListener2 version) {
        Assert.notNull(version);
        listener = version;

        start();
    }

    protected void run() throws Exception {
        keys = ((Manager) Registry.get(managerKey)).getKeys();
        // Runs only after getKeys has returned, so an exception from the fetch leaves the
        // Registry's keys as they were.
        Registry.setKeys(keys);
    }

    protected void taskCompleted() {
        listener.onSuccess(this, keys);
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
			c[0] ^= 73;
		}
		return c;
	}

	// Applies the repeating five-byte XOR key and interns the result.
	private static String xorDecode(char[] a) {
		// Index 12 uses key position 12 % 5 = 2, so that character is XORed with 7.
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 112;
				break;
			case 1:
				a[i] ^= 51;
				break;
			case 2:
				a[i] ^= 7;
				break;
			case 3:
				a[i] ^= 79;
				break;
			default:
				a[i] ^= 73;
				break;
			}
		}
		return new String(a).intern();
	}}
