/*
 * Callbacks for a list of data-loss-prevention entries: an entry changed at an index, added,
 * removed or moved by index, a cancel, and an editor context being opened or closed.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

public interface EntryListener {

    void onCancel2();

    void onEntryChanged(DataLossPrevention.Entry entry, int i);

    void onEntryAdded(DataLossPrevention.Entry entry);

    void onEntryRemoved(int i);

    void onEntryMoved(int i);

    void onEditorOpened(DialogContext context);

    void onEditorClosed(DialogContext context);
}
