/*
 * Callbacks through which an EmailServiceConfigTask reports its completion or cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface EmailServiceConfigListener {
    void onCompleted(EmailServiceConfigTask emailServiceConfigTask);

    void onCancelled(EmailServiceConfigTask emailServiceConfigTask);
}
