package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

/**
 * Callbacks through which DialogOwner reports an execute or a cancel.
 */
public interface DialogOwnerListener {

    void execute(DialogOwner dialog);

    void cancel(DialogOwner dialog);
}
