package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ItemListener3 {

    void onSuccess(ServerConfigurationTask task);

    void onFailure(ServerConfigurationTask task);
}
