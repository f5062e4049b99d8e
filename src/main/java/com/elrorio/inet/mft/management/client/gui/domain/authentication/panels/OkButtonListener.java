package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The OK button of the credentials and the failover server dialogs. */
final class OkButtonListener implements ActionListener {

    /**
     * Bound once in the constructor, so every click runs the same owner method.
     */
    private final Runnable target;

    OkButtonListener(CredentialsDialog owner) {
        target = owner::handleOk;
    }

    OkButtonListener(DialogOwner owner) {
        target = owner::confirm;
    }

    public void actionPerformed(ActionEvent e) {
        target.run();
    }
}
