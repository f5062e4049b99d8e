/*
 * Hands every action event it receives to the owning FailoverDialog's onAccept method and never
 * looks at the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {

    final FailoverDialog owner;

    OkListener(FailoverDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onAccept();
    }
}
