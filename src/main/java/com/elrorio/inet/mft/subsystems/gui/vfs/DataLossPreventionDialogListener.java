/*
 * Told by a DataLossPreventionDialog to save its entry, or that editing was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface DataLossPreventionDialogListener {

    void saveEntry(DataLossPreventionDialog dialog);

    void onEditCancelled(DataLossPreventionDialog dialog);
}
