package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the credentials or the failover server dialog's window cancels it. */
final class DialogWindowListener extends WindowAdapter {

    private final Runnable target;

    DialogWindowListener(CredentialsDialog owner) {
        target = owner::handleCancel;
    }

    DialogWindowListener(DialogOwner owner) {
        // A failover dialog's window close goes to onWindowClose; a credentials dialog's runs
        // handleCancel, like its Cancel button.
        target = owner::onWindowClose;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        target.run();
    }
}
