/*
 * Mouse listener that passes each click event, unchanged, to the about dialog's onIconClick.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.about;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkMouseListener extends MouseAdapter {

    final AboutDialog owner;

    LinkMouseListener(AboutDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        owner.onIconClick(event);
    }
}
