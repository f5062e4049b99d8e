/*
 * Receives each user request from a VfsItemDialog, one method per request, with the dialog passed
 * as sender.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface VfsItemDialogListener {
	void onBrowse(VfsItemDialog sender);
	void onEncryption(VfsItemDialog sender);
	void onDlpRules(VfsItemDialog sender);
	void onPermissions(VfsItemDialog sender);
	void onVariables(VfsItemDialog sender);
	void onOk(VfsItemDialog sender);
	void onCancel(VfsItemDialog sender);
}
