/*
 * Receives completion or cancellation of a DropZonePurgeTask.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneRenameListener {

    void taskCompleted(DropZonePurgeTask task);

    void taskCancelled(DropZonePurgeTask task);
}
