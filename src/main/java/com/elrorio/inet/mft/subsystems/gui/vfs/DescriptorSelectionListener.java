/*
 * Calls the owner panel's onSelectionChanged on every selection event, including ones still
 * adjusting, since the event itself is never inspected.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DescriptorSelectionListener implements ListSelectionListener {
	final FileDescriptorPanel owner;

	DescriptorSelectionListener(FileDescriptorPanel owner) {
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent e) {
		owner.onSelectionChanged();
	}
}
