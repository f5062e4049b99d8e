package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

/**
 * Callbacks through which CredentialsDialog reports an execute or a cancel.
 */
public interface CredentialsListener {

    void execute(CredentialsDialog dialog);

    void cancel(CredentialsDialog dialog);
}
