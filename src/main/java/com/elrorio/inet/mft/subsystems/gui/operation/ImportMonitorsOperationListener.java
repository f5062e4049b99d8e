/*
 * Receives the fetched DirectoryMonitor array on completion, or cancellation, including after a
 * dismissed error.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;

public interface ImportMonitorsOperationListener {
    void onCompleted(ImportMonitorsOperation source, DirectoryMonitor[] monitors);

    void onCancelled(ImportMonitorsOperation source);
}
