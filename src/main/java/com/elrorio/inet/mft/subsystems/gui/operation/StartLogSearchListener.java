package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StartLogSearchListener {

    void onSuccess(StartLogSearchTask task);

    void onFailure(StartLogSearchTask task);
}
