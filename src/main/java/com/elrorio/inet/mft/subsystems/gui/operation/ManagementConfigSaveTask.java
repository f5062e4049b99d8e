/*
 * Saves a ManagementAccessServiceConfiguration through the Manager kept in the Registry, then
 * stores it in the Registry and notifies a ConnectionListener. No create factory is given, so
 * callers build it with their own BackgroundTaskView and ErrorReporter. execute records the
 * listener and configuration and calls start; taskCompleted reports onSuccess without data,
 * cancellation reports onFailure, and an error reaches the listener as onFailure only through
 * onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

public class ManagementConfigSaveTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    /**
     * Two Registry keys decoded at class initialization: index 1 locates the Manager and index 0
     * is where the saved configuration is stored.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    private final ErrorReporter errorView;

    private ConnectionListener listener;
    private ManagementAccessServiceConfiguration managementConfig;

    public ManagementConfigSaveTask(BackgroundTaskView view, ErrorReporter errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    public void onClose(DetailedErrorDialog source) {
        source.hide();

        listener.onFailure(this);
    }

    public void execute(ConnectionListener version, ManagementAccessServiceConfiguration managementConfig) {
        Assert.notNull(version);
        listener = version;

        Assert.notNull(managementConfig);
        this.managementConfig = managementConfig;

        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(strings[1])).setManagementAccessServiceConfiguration(managementConfig);
        // Runs only after the Manager call returned normally, so a rejected configuration is never
        // written to the Registry.
        Registry.set(strings[0], managementConfig);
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
		// Inputs of two or more characters come back unchanged.
		if (c.length < 2) {
			c[0] ^= 37;
		}
		return c;
	}

	// Applies the repeating five-byte XOR key and interns the result.
	private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 86;
				break;
			case 1:
				a[i] ^= 23;
				break;
			case 2:
				a[i] ^= 92;
				break;
			case 3:
				a[i] ^= 106;
				break;
			default:
				a[i] ^= 37;
				break;
			}
		}
		return new String(a).intern();
	}}
