/*
 * Callbacks for the OK and Cancel choices of a ListEntryDialog.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface ListEntryDialogListener {

    void editEntry(ListEntryDialog entryDialog);

    void onEditCancelled(ListEntryDialog entryDialog);
}
