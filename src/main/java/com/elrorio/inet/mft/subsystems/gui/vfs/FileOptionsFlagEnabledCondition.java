/*
 * Enabler condition that reports the owner dialog's fourthOptionEnabled field as it stands each
 * time enabled is called.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.gui.tools.Enabler;

class FileOptionsFlagEnabledCondition implements Enabler.Condition {
	final FileOptionsDialog owner;

	FileOptionsFlagEnabledCondition(FileOptionsDialog owner) {
		this.owner = owner;
	}

	public boolean enabled() {
		return owner.fourthOptionEnabled;
	}
}
