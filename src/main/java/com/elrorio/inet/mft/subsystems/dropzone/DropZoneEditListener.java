/*
 * Receives accept, cancel and path changes from a DropZoneDialog, the last with a zone name.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneEditListener {

    void dialogAccepted(DropZoneDialog dialog);

    void dialogCancelled(DropZoneDialog dialog);

    void pathChanged(DropZoneDialog dialog, String zoneName);
}
