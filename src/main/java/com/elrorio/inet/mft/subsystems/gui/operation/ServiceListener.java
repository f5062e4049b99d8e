package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceListener {

    void onCompleted(StoreMonitorTask source);

    void onCancelled(StoreMonitorTask source);
}
