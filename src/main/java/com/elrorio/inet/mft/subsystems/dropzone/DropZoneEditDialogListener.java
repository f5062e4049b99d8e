/*
 * Receives submit and cancel from a DropZoneEditDialog, given that dialog.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneEditDialogListener {

    void onEditSubmit(DropZoneEditDialog dialog);

    void onEditCancel(DropZoneEditDialog dialog);
}
