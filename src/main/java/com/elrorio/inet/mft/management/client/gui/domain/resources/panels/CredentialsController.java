/*
 * Callbacks that take the CredentialsDialog concerned, one to submit its credentials and one to
 * cancel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

public interface CredentialsController {

    void submitCredentials(CredentialsDialog dialog);

    void cancel(CredentialsDialog dialog);
}
