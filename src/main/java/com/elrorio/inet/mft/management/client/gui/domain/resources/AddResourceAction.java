/*
 * Adds a resource to a domain from the resources table. actionPerformed checks that the server
 * license permits resource services, shows an add dialog, rejects a descriptor the table model
 * already holds, and hands the rest to a ReverseProxyStoreTask for the domain. The model is
 * changed only in onResourceLoaded, with what the task passes back, so a store that never reports
 * a resource leaves the table as it was.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyStoreTask;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyStoreListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

public class AddResourceAction
		extends ContextAction
		implements ReverseProxyStoreListener {

	/**
	 * Decoded once at class load; indexes 0 and 1 feed the license notice, 2 and 3 the action's
	 * own title and message, 4 and 5 the duplicate notice.
	 */
	private static final String[] strings = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
	};

	private static final String title = strings[2];
	private static final String message = strings[3];
	private static final String description = strings[5];
	private static final String header = strings[4];

	private final ResourceTableModel model;
	private final String domain;
	private final ReverseProxyStoreTask storeTask;

	public AddResourceAction(EventContext context, String domain, ResourceTableModel model) {
		super(context, title, message);

		Assert.notNull(domain);
		this.domain = domain;

		Assert.notNull(model);
		this.model = model;

		// One store task per action, built here and reused by every invocation, with this action
		// passed as its listener each time.
		storeTask = ReverseProxyStoreTask.create(Registry.getFrame());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!checkLicense()) {
			return;
		}
		AddResourceDialog dialog = new AddResourceDialog(context);
		// showAddDialog returns true on cancel, so true ends the action here.
		if (showAddDialog(dialog)) {
			return;
		}
		ResourceDescriptor descriptor = dialog.getDescriptor();
		if (descriptor == null) {
			return;
		}
		// A descriptor already in the model is not stored again; the notice shows it instead.
		if (model.containsDescriptor(descriptor)) {
			Notification notification = new Notification(context, header, description, 0);
			notification.show(descriptor);
			return;
		}
		storeTask.begin(this, domain, descriptor);
	}

	@Override
	public void onResourceLoaded(ReverseProxyStoreTask task, ResourceDescriptor descriptor) {
		// Uses the descriptor handed back by the task, not the one the dialog returned.
		model.addDescriptor(descriptor);
	}

	@Override
	public void onCompleted(ReverseProxyStoreTask task) {
	}

	/**
	 * Shows the dialog, disposes it and returns its cancel flag, which is read after disposal.
	 */
	private boolean showAddDialog(AddResourceDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();

		return dialog.isCanceled();
	}

	private boolean checkLicense() {
		if (!(Registry.getServerParameters().allowsDescriptor(ResourceServiceDescriptor.class))) {
			Notification notification = new Notification(context, strings[1], strings[0], 0);
			notification.show(Registry.getServerParameters().getLicense().getType());
			return false;
		}

		return true;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 124;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			char key;
			switch (i % 5) {
				case 0:
					key = 8;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 25;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
