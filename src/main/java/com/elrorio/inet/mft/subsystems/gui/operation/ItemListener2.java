package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ItemListener2 {

    void onSuccess(SearchingConfigSaveTask task);

    void onFailure(SearchingConfigSaveTask task);
}
