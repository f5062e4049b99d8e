/*
 * Asks the Manager kept in the Registry to test a reverse proxy for a ResourceDescriptor and
 * reports to a FileTaskListener through onCompleted and onCancelled. execute records the listener
 * and descriptor and calls start; run makes the test call, and a normal return leads taskCompleted
 * to onCompleted. Errors are shown in an ActionDialog; closing it through onClose calls
 * onCancelled, so the listener sees an error the same way as a cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.background.BackgroundTask;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.error.swing.DetailedErrorDialog;
import com.elrorio.util.resources.ResourceDescriptor;

public class ReverseProxyTestTask extends BackgroundTask implements DetailedErrorDialog.Listener {

    private static final String managerKey = xorDecode(toXorChars(""));

    private final ActionDialog errorView;
    /**
     * Set only by execute; every callback path reads it.
     */
    private FileTaskListener listener;
    private ResourceDescriptor resource;

    public ReverseProxyTestTask(BackgroundTaskView view, ActionDialog errorView) {
        super(view);
        Assert.notNull(errorView);
        this.errorView = errorView;
    }

    public void onClose(DetailedErrorDialog source) {
        source.hide();

        listener.onCancelled(this);
    }

    /**
     * The groupname argument is the ResourceDescriptor that run passes to testReverseProxy.
     */
    public void execute(FileTaskListener version, ResourceDescriptor groupname) {
        Assert.notNull(version);
        listener = version;

        Assert.notNull(groupname);
        resource = groupname;

        start();
    }

    protected void run() throws Exception {
        ((Manager) Registry.get(managerKey)).testReverseProxy(resource);
    }

    protected void taskCompleted() {
        listener.onCompleted(this);
    }

    protected void taskCancelled() {
        listener.onCancelled(this);
    }

    protected void taskError(Exception exception) {
        errorView.setError(exception);
        errorView.show(this);
    }

	// First step of decoding an obfuscated string constant.
	private static char[] toXorChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2) {
			c[0] ^= 67;
		}
		return c;
	}

	// Applies the repeating five-byte XOR key and interns the result.
	private static String xorDecode(char[] a) {
		// Index 5 wraps back to key position 0, so it is XORed with 7 again.
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 7;
				break;
			case 1:
				a[i] ^= 100;
				break;
			case 2:
				a[i] ^= 108;
				break;
			case 3:
				a[i] ^= 44;
				break;
			default:
				a[i] ^= 67;
				break;
			}
		}
		return new String(a).intern();
	}}
