/*
 * A click with a click count of two or more confirms the owning ServiceListDialog through
 * onOKAction.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickAdapter extends MouseAdapter {

	final ServiceListDialog owner;
	
	DoubleClickAdapter(ServiceListDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() >= 2) {
			owner.onOKAction();
		}
	}

}
