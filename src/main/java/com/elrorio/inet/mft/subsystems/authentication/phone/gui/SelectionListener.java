/*
 * Item listener that tells the phone authentication panel its subview changed; only SELECTED
 * events pass, so the DESELECTED event of the previous item is ignored.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {
    final PhoneAuthenticationPanel panel;

    SelectionListener(PhoneAuthenticationPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            panel.onSubviewChanged();
        }
    }
}
