/*
 * Sends the password panel's edited settings to a service update task, and once that task reports
 * completion, makes the panel hold the edited settings as its current descriptor. actionPerformed
 * passes this action as the listener, so the task calls back onCompleted or onCancelled. A
 * cancelled update leaves the panel's descriptor as it was. The static block fills the two action
 * texts in strings before any instance is built.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainEventListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceUpdateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public class ApplyPasswordAction extends ContextAction implements DomainEventListener {

    private final PasswordServicePanel servicePanel;
    private final ServiceUpdateTask dialog;
	private static final String[] strings;

    public ApplyPasswordAction(EventContext context, PasswordServicePanel servicePanel) {
        // strings[1] and strings[0] are ready here because class initialization, including the
        // static block below, finishes before the first constructor call.
        super(context, strings[1], strings[0]);
        Assert.notNull(servicePanel);
        this.servicePanel = servicePanel;
        // One update task is created per action, against the application frame from Registry, and
        // reused for every click.
        this.dialog = ServiceUpdateTask.create(Registry.getFrame());
    }

    public void actionPerformed(ActionEvent event) {
        // Both the panel's held descriptor and a descriptor freshly built from the form are
        // passed, and the outcome comes back through the DomainEventListener callbacks on this
        // action.
        dialog.updateService(this, servicePanel.getName(), servicePanel.getDescriptor(), servicePanel.getServiceDescriptor());
    }

    @Override
    public void onCompleted(ServiceUpdateTask task) {
        // The panel rebuilds its descriptor from the form, so later password validation in
        // PasswordServicePanel uses the applied values.
        servicePanel.refreshDescriptor();
    }

    public void onCancelled(ServiceUpdateTask task) {
    }

    
    static {
    	strings = new String[] {                    
                xorToString(xorChars("")), //$NON-NLS-1$
                xorToString(xorChars(""))}; //$NON-NLS-1$
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] xorChars(final String str) {
    	// A single-character input gets its character XORed here, on top of the XOR that
    	// xorToString applies to that position.
    	final char[] result = str.toCharArray();
    	if (result.length < 2) {
    		result[0] ^= 51;
    	}
    	return result;
    }

    // Decodes an obfuscated string constant (second step).
    private static String xorToString(final char[] in) {
    	// out aliases in, so the caller's array is changed in place. Each character i is XORed
    	// with one of five keys chosen by i % 5, and the result is interned.
    	final char[] out = in;
    	for (int i = 0, len = out.length; i < len; i++) {
    		switch (i % 5) {
			case 0:
				out[i] ^= 72;
				break;
			case 1:
				out[i] ^= 43;
				break;
			case 2:
				out[i] ^= 82;
				break;
			case 3:
				out[i] ^= 18;
				break;
			default:
				out[i] ^= 51;
				break;
    		}
    	}

    	return new String(out).intern();
    }
}
