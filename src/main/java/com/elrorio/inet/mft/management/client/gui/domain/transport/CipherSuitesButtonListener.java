/*
 * ActionListener that forwards every action event, without inspecting it, to the FTP settings
 * panel's configureCipherDialog.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CipherSuitesButtonListener implements ActionListener {

    private final FtpConfigurationPanel owner;

    CipherSuitesButtonListener(FtpConfigurationPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.configureCipherDialog();
    }
}
