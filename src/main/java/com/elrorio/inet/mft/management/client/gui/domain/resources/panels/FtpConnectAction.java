/*
 * Runs a connection test for the FTP resource currently selected in an FtpResourcePanel. When the
 * action fires and the panel reports valid input, the selected descriptor is cast to
 * FtpResourceDescriptor. If that descriptor uses credentials, a login dialog is shown first and
 * its username and password are written into the descriptor. The descriptor is then passed to a
 * ReverseProxyTestTask with this action as listener, which shows a message on completion and does
 * nothing on cancellation.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.ActionDialog;
import com.elrorio.inet.mft.subsystems.gui.MessageDialog2;
import com.elrorio.inet.mft.subsystems.gui.operation.FileTaskListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyTestTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.BusyDialog;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class FtpConnectAction extends ContextAction implements FileTaskListener {

	private static final String name = decode(toChars(""));
	private static final String description = decode(toChars(""));
	private static final String tooltip = decode(toChars(""));
	private static final String label = decode(toChars(""));
	private static final String iconPath = decode(toChars(""));
	private static final String caption = decode(toChars(""));

	private final FtpResourcePanel selection;
	private final ReverseProxyTestTask runner;
	private final MessageDialog2 canceller;

	public FtpConnectAction(EventContext context, FtpResourcePanel selection) {
		super(context, name, description);

		Assert.notNull(selection);

		this.selection = selection;
		// One task, with its busy and result dialogs owned by the main frame, is created per
		// action and reused for every run.
		this.runner = new ReverseProxyTestTask(new BusyDialog(Registry.getFrame()), new ActionDialog(Registry.getFrame()));
		this.canceller = new MessageDialog2(this.selection);
	}

	public void actionPerformed(ActionEvent e) {
		// Invalid input in the panel ends the action without any message.
		if (!selection.isCorrect()) {
			return;
		}

		// The cast throws ClassCastException if the panel has a descriptor of another type
		// selected.
		FtpResourceDescriptor rd = (FtpResourceDescriptor) selection.getSelectedDescriptor();

		if (rd.getUsingCredentials()) {
			// Fully qualified because this package has its own CredentialsDialog class with a
			// different API.
			com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog dialog =
					new com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog(context);

			if (showLoginDialog(dialog)) {
				return;
			}

			// The entered values are written into the descriptor object returned by the panel
			// before it is handed to the task.
			rd.setUsername(dialog.getUsername());
			rd.setPassword(dialog.getPassword());
		}

		runner.execute(this, rd);
	}

	public void onCompleted(ReverseProxyTestTask transferTask) {
		canceller.showMessage();
	}

	public void onCancelled(ReverseProxyTestTask transferTask) {
	}

	/**
	 * Returns true when the user cancelled, which makes actionPerformed stop before running the
	 * task; the flag is read after dispose.
	 */
	private boolean showLoginDialog(com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();

		return dialog.isCanceled();
	}

	// Prepares an obfuscated string constant for decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0xe;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 14;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded constants share a single String instance.
		return new String(chars).intern();
	}

}
