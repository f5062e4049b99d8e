/*
 * Calls toggleSelected on the owning AutoStartPanel when the space key is pressed; every other key
 * press is ignored, as are key releases and typed keys.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TableKeyListener extends KeyAdapter {

    final AutoStartPanel owner;

    TableKeyListener(AutoStartPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_SPACE) {
            owner.toggleSelected();
        }
    }
}
