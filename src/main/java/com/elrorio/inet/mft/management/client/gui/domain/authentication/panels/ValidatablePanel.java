package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.LdapFailoverServerParameters;

/** Receives the failover servers that a FailoverDialog edited. */
public interface ValidatablePanel {

    /**
     * Receives the edited servers together with the dialog that produced them.
     */
    void setFailoverServers(FailoverDialog dialog, LdapFailoverServerParameters[] servers);

    void onFailoverDialogClosed(FailoverDialog dialog);
}
