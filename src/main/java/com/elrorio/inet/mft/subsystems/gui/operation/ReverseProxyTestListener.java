package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ReverseProxyTestListener {

    void onCompleted(DeleteGroupTask source);

    void onCancelled(DeleteGroupTask source);
}
