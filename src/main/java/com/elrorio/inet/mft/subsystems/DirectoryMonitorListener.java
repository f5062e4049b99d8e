/*
 * Contract for registering FileEntry2 entries with a DirectoryMonitor, optionally with a
 * destination entry, and for unregistering them and starting that monitor.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;

public interface DirectoryMonitorListener {

    void addListener(DirectoryMonitor monitor, FileEntry2 monitoredEntry);

    void addListener(DirectoryMonitor sourceEntry, FileEntry2 monitoredEntry, FileEntry2 destinationEntry);

    void removeListener(DirectoryMonitor monitor, FileEntry2 monitoredEntry);

    void startMonitoring(DirectoryMonitor monitor);

}
