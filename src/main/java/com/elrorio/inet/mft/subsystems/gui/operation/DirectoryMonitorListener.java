package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;

public interface DirectoryMonitorListener {
    void onCompleted(DirectoryMonitorsTask source, DirectoryMonitor[] monitors);

    void onCancelled(DirectoryMonitorsTask source);
}
