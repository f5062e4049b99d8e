/*
 * Callbacks from DropZoneDialogs, each given the dialogs object; remove and rename each come
 * either as a start call carrying the zone name or as a declined call without it.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneDialogListener {

    void onNoAccounts(DropZoneDialogs dialogs);

    void onNoDirectory(DropZoneDialogs dialogs);

    void onInvalidZone(DropZoneDialogs dialogs);

    void onRootError(DropZoneDialogs dialogs);

    void startRemoveTask(DropZoneDialogs dialogs, String zone);

    void onRemoveDeclined(DropZoneDialogs dialogs);

    void startRenameTask(DropZoneDialogs dialogs, String zone);

    void onRenameDeclined(DropZoneDialogs dialogs);

    void onDuplicateAcknowledged(DropZoneDialogs dialogs);
}
