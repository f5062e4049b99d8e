/*
 * Saves a SearchingServiceConfiguration through the Manager kept in the Registry, then records it
 * in the Registry and notifies a SearchingConfigSaveTaskListener. execute stores the listener and
 * configuration and calls start; taskCompleted reports onOperationSucceeded, while cancellation
 * and a closed error dialog both report onOperationFailed. An error by itself only goes to the
 * ErrorReporter, so the failure callback waits for onClose.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ErrorReporter;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;

import java.awt.Component;

public class SearchingConfigSaveTask extends BackgroundTask implements DetailedErrorDialog.Listener {
    /**
     * Index 0 locates the Manager and index 1 is the configuration's Registry key, the reverse of
     * the order ManagementConfigSaveTask uses.
     */
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    private final ErrorReporter errorView;

    private SearchingConfigSaveTaskListener listener;
    private SearchingServiceConfiguration searchingConfig;

    /**
     * Builds a BusyDialog and an ErrorReporter on the same parent component.
     */
    public static SearchingConfigSaveTask create(Component view) {
        return new SearchingConfigSaveTask(new BusyDialog(view), new ErrorReporter(view));
    }

    public SearchingConfigSaveTask(BackgroundTaskView view, ErrorReporter errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    public void onClose(DetailedErrorDialog source) {
        source.hide();

        listener.onOperationFailed(this);
    }

    public void execute(SearchingConfigSaveTaskListener version, SearchingServiceConfiguration searchingConfig) {
        Assert.notNull(version);
        listener = version;

        Assert.notNull(searchingConfig);
        this.searchingConfig = searchingConfig;

        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(strings[0])).setSearchingServiceConfiguration(searchingConfig);
        // Reached only after the Manager call returned normally, so a failed save leaves the
        // Registry entry as it was.
        Registry.set(strings[1], searchingConfig);
    }

    protected void taskCompleted() {
        listener.onOperationSucceeded(this);
    }

    protected void taskCancelled() {
        listener.onOperationFailed(this);
    }

    protected void taskError(Exception exception) {
        errorView.setError(exception);
        errorView.show(this);
    }

	// First step of decoding an obfuscated string constant.
	private static char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2) {
			c[0] ^= 42;
		}
		return c;
	}

	// Applies the repeating five-byte XOR key and interns the result.
	private static String xorDecode(char[] a) {
		// With six characters, index 5 reuses position 0 and its value 114.
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 114;
				break;
			case 1:
				a[i] ^= 108;
				break;
			case 2:
				a[i] ^= 62;
				break;
			case 3:
				a[i] ^= 5;
				break;
			default:
				a[i] ^= 42;
				break;
			}
		}
		return new String(a).intern();
	}}
