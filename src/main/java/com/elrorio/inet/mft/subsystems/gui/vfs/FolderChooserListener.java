/*
 * Callbacks through which FolderChooser reports a dismissal, a chosen absolute path, or a
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface FolderChooserListener {
    void onDismiss();

    void onSelected(String path);

    void onCancel();
}
