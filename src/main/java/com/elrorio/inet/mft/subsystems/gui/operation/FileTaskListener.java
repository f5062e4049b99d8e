package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FileTaskListener {
    public void onSuccess(ReverseProxyTestTask task);

    public void onFailure(ReverseProxyTestTask task);
}
