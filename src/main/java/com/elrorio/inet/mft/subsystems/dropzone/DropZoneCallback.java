/*
 * Callback of a DeleteDropZoneTask: completion passes the zone name, abort does not.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

public interface DropZoneCallback {

    void onDeletionCompleted(DeleteDropZoneTask task, String zone);

    void onDeletionAborted(DeleteDropZoneTask task);
}
