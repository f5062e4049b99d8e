/*
 * Callbacks from a ReverseProxyStoreTask: onResourceLoaded passes a ResourceDescriptor, and
 * onCompleted signals that the task finished.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.util.resources.ResourceDescriptor;

public interface ReverseProxyStoreListener {
    void onResourceLoaded(ReverseProxyStoreTask reverseProxyStoreTask, ResourceDescriptor resourceDescriptor);

    void onCompleted(ReverseProxyStoreTask reverseProxyStoreTask);

}
