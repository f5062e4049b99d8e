/*
 * Forwards any action event to the test handler of the ConnectionDialog it was created with,
 * ignoring the event's contents.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OuterTaskActionListener implements ActionListener {

    final ConnectionDialog dialog;

    OuterTaskActionListener(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onTest();
    }
}
