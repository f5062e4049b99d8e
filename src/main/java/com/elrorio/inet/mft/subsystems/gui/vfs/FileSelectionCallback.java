/*
 * Receives DialogHelper's results: a chosen path, completion, or cancellation after an error
 * message.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface FileSelectionCallback {

	void onCancel();

	void onFileChosen(String filePath);

	void onDone();
}
