/*
 * Forwards any action on the Apply button to the owning FilterEditPanel's onApply method; the
 * event itself is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {

    final FilterEditPanel owner;

    ApplyActionListener(FilterEditPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onApply();
    }
}
