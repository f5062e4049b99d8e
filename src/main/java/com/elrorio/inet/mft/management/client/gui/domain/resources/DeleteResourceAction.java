/*
 * Deletes the selected resource from a domain. After mapping the selected view row to its model
 * index and getting the user's confirmation, it starts a ReverseProxyDeleteTask with the
 * resource's name; the row leaves the table model only when the task reports completion, and a
 * cancelled task leaves it in place.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyDeleteListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ReverseProxyDeleteTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public class DeleteResourceAction
		extends ContextAction
		implements ReverseProxyDeleteListener {

	private static final String[] strings = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
	};

	private static final String title = strings[2];
	private static final String message = strings[3];

	private final JTable table;
	private final ResourceTableModel model;
	private final String domain;
	private final ReverseProxyDeleteTask deleteTask;

	/**
	 * Model index of the row being deleted, kept for onCompleted; it must not change between
	 * starting the task and its completion, or a different row would be removed.
	 */
	private int selectedIndex;

	public DeleteResourceAction(EventContext context, String domain, JTable table, ResourceTableModel model) {
		super(context, title, message);

		Assert.notNull(table);
		this.table = table;

		Assert.notNull(domain);
		this.domain = domain;

		Assert.notNull(model);
		this.model = model;

		deleteTask = ReverseProxyDeleteTask.create(Registry.getFrame());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		selectedIndex = table.getSelectedRow();
		if (selectedIndex == -1) {
			return;
		}
		// Converts the sorted view row to the model row before it is stored and used.
		selectedIndex = ((SortableTableModel) table.getModel()).getBaseIndex(selectedIndex);
		ResourceDescriptor descriptor = model.getDescriptor(selectedIndex);

		if (confirmDelete(descriptor)) {
			// The task receives only the resource's name, not the descriptor.
			deleteTask.begin(this, domain, descriptor.getName());
		}
	}

	@Override
	public void onCompleted(ReverseProxyDeleteTask task) {
		// Removes by the saved model index, not by looking the descriptor up again.
		model.removeAt(selectedIndex);
	}

	@Override
	public void onCancelled(ReverseProxyDeleteTask task) {
		// nop
	}

	private boolean confirmDelete(ResourceDescriptor descriptor) {
		return new Confirmation(context, strings[1], strings[0]).show(descriptor);
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 70;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			char key;
			switch (i % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
