/*
 * Receives a KeyUsageCheckTask result, with the key name and whether it is used, or a bare
 * failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface KickUserListener {

    void onSuccess(KeyUsageCheckTask task, String keyName, boolean keyUsed);

    void onFailure(KeyUsageCheckTask task);
}
