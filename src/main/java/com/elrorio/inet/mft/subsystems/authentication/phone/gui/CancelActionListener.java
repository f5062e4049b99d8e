/*
 * Button listener that reverts the phone authentication panel by calling its cancel method; the
 * event itself is not read.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    final PhoneAuthenticationPanel panel;

    CancelActionListener(PhoneAuthenticationPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.cancel();
    }
}
