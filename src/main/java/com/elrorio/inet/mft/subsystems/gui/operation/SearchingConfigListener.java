package com.elrorio.inet.mft.subsystems.gui.operation;

public interface SearchingConfigListener {

    void onCompleted(DeleteMonitorTask source);

    void onCancelled(DeleteMonitorTask source);
}
