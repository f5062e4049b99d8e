/*
 * Runs the panel's bound clamping again each time the lower spinner changes, so the lower value
 * and the step stay within limits.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LowerBoundListener implements ChangeListener {

    final EmailSettingsPanel2 owner;

    LowerBoundListener(EmailSettingsPanel2 parent) {
        owner = parent;
    }

    public void stateChanged(ChangeEvent changeevent) {
        owner.updateSpinnerBounds();
    }
}
