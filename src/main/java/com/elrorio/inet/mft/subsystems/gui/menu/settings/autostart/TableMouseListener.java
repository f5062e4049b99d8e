/*
 * Calls toggleSelected on the owning AutoStartPanel only when a click reports a click count of
 * exactly two, so single and triple clicks do nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TableMouseListener extends MouseAdapter {

    final AutoStartPanel owner;

    TableMouseListener(AutoStartPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
            owner.toggleSelected();
        }
    }
}
