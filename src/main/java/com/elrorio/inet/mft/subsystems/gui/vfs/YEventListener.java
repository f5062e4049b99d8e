package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface YEventListener {
	void onMoveUp(VfsItemDialog sender);
	void onMoveDown(VfsItemDialog sender);
	void onRemove(VfsItemDialog sender);
	void onChooseFile(VfsItemDialog sender);
	void onSave(VfsItemDialog sender);
	void onCancel(VfsItemDialog sender);
	void onClose(VfsItemDialog sender);
}
