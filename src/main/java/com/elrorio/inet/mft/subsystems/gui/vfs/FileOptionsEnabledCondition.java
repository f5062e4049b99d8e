/*
 * Enabler condition that reports the owner dialog's thirdOptionEnabled field, reading it afresh on
 * every check.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class FileOptionsEnabledCondition implements Enabler.Condition {
	final FileOptionsDialog owner;

	FileOptionsEnabledCondition(FileOptionsDialog owner) {
		this.owner = owner;
	}

	public boolean enabled() {
		return owner.thirdOptionEnabled;
	}
}
