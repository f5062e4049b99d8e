/*
 * Receives the end of a DropZoneStoreTask: completion with a descriptor, or cancellation.
 */
package com.elrorio.inet.mft.subsystems.dropzone;

import com.elrorio.inet.mft.DropZoneDescriptor;

public interface DropZoneTaskListener {

    void taskCompleted(DropZoneStoreTask task, DropZoneDescriptor descriptor);

    void taskCancelled(DropZoneStoreTask task);
}
