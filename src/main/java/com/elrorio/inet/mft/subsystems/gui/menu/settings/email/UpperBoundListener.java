/*
 * Runs the panel's bound clamping again each time the upper spinner changes, so the lower value
 * and the step stay within limits.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class UpperBoundListener implements ChangeListener {

    final EmailSettingsPanel2 owner;

    UpperBoundListener(EmailSettingsPanel2 parent) {
        owner = parent;
    }

    public void stateChanged(ChangeEvent changeevent) {
        owner.updateSpinnerBounds();
    }
}
