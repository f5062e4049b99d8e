/*
 * Callbacks through which a StoreReportTask reports its completion or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StoreReportListener {
    void onCompleted(StoreReportTask storeReportTask);

    void onCancelled(StoreReportTask storeReportTask);
}
