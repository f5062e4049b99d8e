/*
 * Forwards a window-closing request to the ConnectionDialog's onBrowse method; no other window
 * event is handled.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter2 extends WindowAdapter {

    final ConnectionDialog partnerEvent;

    WindowCloseAdapter2(ConnectionDialog pe) {
        partnerEvent = pe;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        partnerEvent.onBrowse();
    }
}
