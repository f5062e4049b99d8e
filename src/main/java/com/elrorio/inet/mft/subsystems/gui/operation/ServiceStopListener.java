/*
 * Two callbacks that report a TestAuthenticationTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ServiceStopListener {
    public void onSuccess(TestAuthenticationTask task);

    public void onFailure(TestAuthenticationTask task);
}
