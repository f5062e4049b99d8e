/*
 * Callbacks through which a FailoverSyncTask reports its completion or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FailoverSyncListener {
    void onCompleted(FailoverSyncTask failoverSyncTask);

    void onCancelled(FailoverSyncTask failoverSyncTask);


}
