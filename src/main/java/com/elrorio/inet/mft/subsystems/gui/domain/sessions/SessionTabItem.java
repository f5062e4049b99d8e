/*
 * A panel that represents a SessionsTab as a tree item, reading its id, text and icon from that
 * tab on each call.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class SessionTabItem extends JPanel implements Identifiable, TreeItem {
	final SessionsTab tab;

	private SessionTabItem(SessionsTab sessionsTab) {
		tab = sessionsTab;
	}

	public String getId() {
		return tab.tabId;
	}

	public String getText() {
		return tab.getText();
	}

	public Icon getIcon() {
		return tab.getIcon();
	}

	@Override
	public String toString() {
		return getText();
	}

	/**
	 * The tag argument is ignored; SessionsTab passes null.
	 */
	SessionTabItem(SessionsTab sessionsTab, SessionTag tag) {
		this(sessionsTab);
	}
}
