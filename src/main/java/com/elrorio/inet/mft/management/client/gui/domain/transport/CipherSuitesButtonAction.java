/*
 * ActionListener that forwards any action event, whatever its source or command, to the transport
 * settings panel's loadCipherSuites.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CipherSuitesButtonAction implements ActionListener {

    private final TransportConfigPanel owner;

    CipherSuitesButtonAction(TransportConfigPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.loadCipherSuites();
    }
}
