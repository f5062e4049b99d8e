/*
 * Callback interface with seven operations: create, open, rename, delete, copy, move and refresh,
 * each taking a FileOptionsDialog argument.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface ShowHandlers {

    void onCreate(FileOptionsDialog dialog);

    void onOpen(FileOptionsDialog dialog);

    void onRename(FileOptionsDialog dialog);

    void onDelete(FileOptionsDialog dialog);

    void onCopy(FileOptionsDialog dialog);

    void onMove(FileOptionsDialog dialog);

    void onRefresh(FileOptionsDialog dialog);
}
