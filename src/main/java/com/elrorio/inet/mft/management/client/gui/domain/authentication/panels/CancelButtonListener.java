package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Cancel button of the credentials and the failover server dialogs. */
final class CancelButtonListener implements ActionListener {

    private final Runnable target;

    CancelButtonListener(CredentialsDialog owner) {
        // The two owners cancel through different methods; the constructor picks the one the
        // button runs.
        target = owner::handleCancel;
    }

    CancelButtonListener(DialogOwner owner) {
        target = owner::cancel;
    }

    public void actionPerformed(ActionEvent e) {
        target.run();
    }
}
