/*
 * Bridges AWT action events to a ConnectionDialog: every actionPerformed call invokes onConnect on
 * the dialog given at construction and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder2 implements ActionListener {
    final ConnectionDialog partnerEvent;

    ActionForwarder2(ConnectionDialog partnerEvent) {
        this.partnerEvent = partnerEvent;
    }

    public void actionPerformed(ActionEvent event) {
        partnerEvent.onConnect();
    }
}
