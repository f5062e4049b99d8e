package com.elrorio.inet.mft.management.client.gui.domain;

/** Hears the answer to ConfirmDialog's question whether to remove a domain. */
public interface ConfirmListener {

    /**
     * Called when the user confirms; domainName names the domain to remove.
     */
    void onRemoveRequested(ConfirmDialog dialog, String domainName);

    void onConfirmCancelled(ConfirmDialog dialog);
}
