/*
 * Swing panel used as a tree item. Its id, text and icon all come from the owning LoggingTab, and
 * it keeps no state of its own besides that owner. toString returns the same text, so anything
 * that prints the item shows its label. The private constructor is reached only through the
 * package-private one, which takes a SyntheticAccessMarker and ignores it.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class TreeItemPanel extends JPanel implements Identifiable, TreeItem {
	
	final LoggingTab owner;
	
	private TreeItemPanel(LoggingTab owner) {
		this.owner = owner;
	}
	
	/**
	 * Reads the owner's uniqueId field on every call, so the id follows any change to that field.
	 */
	public String getId() {
		return owner.uniqueId;
	}
	
	public String getText() {
		return owner.getText();
	}
	
	public Icon getIcon() {
		return owner.getIcon();
	}

	@Override
	public String toString() {
		return getText();
	}

	TreeItemPanel(LoggingTab owner, SyntheticAccessMarker marker) {
		this(owner);
	}
	
}
