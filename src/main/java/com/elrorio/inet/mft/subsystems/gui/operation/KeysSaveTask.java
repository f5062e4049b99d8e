/*
 * Saves a caller-supplied key set through the Manager kept in the Registry, then mirrors it into
 * the Registry and reports back to a KeysListener. execute records the listener and keys and calls
 * start; run performs the remote save before the local update, and taskCompleted returns the same
 * Keys object to onSuccess. Cancellation reports onFailure; an error is shown by the ErrorReporter
 * and reaches the listener only through onClose.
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

public class KeysSaveTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    private static final String managerKey = xorDecode(toXorChars(""));

    private final ErrorReporter errorView;

    private KeysListener listener;
    private Keys keys;

    public static KeysSaveTask create(Component view) {
        return new KeysSaveTask(new BusyDialog(view), new ErrorReporter(view));
    }

    public KeysSaveTask(BackgroundTaskView view, ErrorReporter errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    public void onClose(DetailedErrorDialog source) {
        source.hide();

        listener.onFailure(this);
    }

    /**
     * Both arguments are stored here and nowhere else, so this call must precede any outcome hook.
     */
    public void execute(KeysListener version, Keys keys) {
        Assert.notNull(version);
        listener = version;

        Assert.notNull(keys);
        this.keys = keys;

        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).setKeys(keys);
        // Reached only if the Manager call returned normally, so a failed save leaves the Registry
        // copy unchanged.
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
			c[0] ^= 12;
		}
		return c;
	}

	// Applies the repeating five-byte XOR key and interns the result.
	private static String xorDecode(char[] a) {
		// A four-character input touches positions 0 to 3 only; the last value applies from the
		// fifth character on.
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 121;
				break;
			case 1:
				a[i] ^= 44;
				break;
			case 2:
				a[i] ^= 91;
				break;
			case 3:
				a[i] ^= 96;
				break;
			default:
				a[i] ^= 12;
				break;
			}
		}
		return new String(a).intern();
	}}
