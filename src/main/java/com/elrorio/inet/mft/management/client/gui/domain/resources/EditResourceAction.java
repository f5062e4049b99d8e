/*
 * Edits the selected resource of a domain. actionPerformed first checks that the server license
 * permits resource services, then maps the selected view row to its model index, shows an
 * EditResourceDialog for that descriptor and, unless cancelled, hands the edited descriptor to a
 * ReverseProxyStoreTask. The row is replaced in the model only when the task calls back
 * onResourceLoaded, at the index saved in selectedIndex.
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
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class EditResourceAction
		extends ContextAction
		implements ReverseProxyStoreListener {

	/**
	 * Indexes 0 and 1 are the action's title and message; 3 and 2 are the header and description
	 * of the license notice.
	 */
	private static final String[] strings = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))
	};

	private static final String title = strings[0];
	private static final String message = strings[1];
	private static final String description = strings[2];
	private static final String header = strings[3];

	private final JTable table;
	private final ResourceTableModel model;
	private final String domain;
	private final ReverseProxyStoreTask storeTask;

	/**
	 * Model index saved for onResourceLoaded; a later invocation overwrites it, so it must stay
	 * unchanged until the store task has reported the resource.
	 */
	private int selectedIndex;

	public EditResourceAction(EventContext context, String domain, JTable table, ResourceTableModel model) {
		super(context, title, message);

		Assert.notNull(table);
		this.table = table;

		Assert.notNull(domain);
		this.domain = domain;

		Assert.notNull(model);
		this.model = model;

		storeTask = ReverseProxyStoreTask.create(Registry.getFrame());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The license check runs before the selection is read, so an unlicensed server shows the
		// notice even with no row selected.
		if (!checkLicense()) {
			return;
		}
		selectedIndex = table.getSelectedRow();
		if (selectedIndex == -1) {
			return;
		}
		selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);
		ResourceDescriptor descriptor = model.getDescriptor(selectedIndex);

		EditResourceDialog dialog = new EditResourceDialog(context, descriptor);
		// True means the dialog was cancelled.
		if (showEditDialog(dialog)) {
			return;
		}
		ResourceDescriptor editedDescriptor = dialog.getDescriptor();
		storeTask.begin(this, domain, editedDescriptor);
	}

	@Override
	public void onResourceLoaded(ReverseProxyStoreTask task, ResourceDescriptor descriptor) {
		// Replaces rather than adds, using the descriptor returned by the task.
		model.replaceDescriptor(selectedIndex, descriptor);
	}

	@Override
	public void onCompleted(ReverseProxyStoreTask task) {
		// nop
	}

	private boolean showEditDialog(EditResourceDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();

		return dialog.isCanceled();
	}

	private boolean checkLicense() {
		if (!(Registry.getServerParameters().allowsDescriptor(ResourceServiceDescriptor.class))) {
			showLicenseNotice(Registry.getServerParameters().getLicense().getType());
			return false;
		}

		return true;
	}

	/**
	 * Shows the license type reported by the server parameters in the notice.
	 */
	private void showLicenseNotice(String type) {
		Notification notification = new Notification(context, header, description, 0);
		notification.show(type);
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 80;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			char key;
			switch (i % 5) {
				case 0:
					key = 57;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 80;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
