/*
 * Forwards a Cancel button press to the DomainNameView's fireCancel, which passes it on to the
 * view's listener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.name;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {

    final DomainNameView view;

    CancelActionListener(DomainNameView view) {
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        view.fireCancel();
    }
}
